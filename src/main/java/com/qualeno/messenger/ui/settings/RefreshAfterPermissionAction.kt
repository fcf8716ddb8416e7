/*
 * Callback that re-reads the battery-optimization exemption and OS notification enablement into
 * their states, then re-registers push through the application container.
 */
package com.qualeno.messenger.ui.settings

import android.app.NotificationManager
import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.call.OemCallReliability
import com.qualeno.messenger.push.PushRegistrar

internal class RefreshAfterPermissionAction(
    private val context: Context,
    private val batteryOk: MutableState<Boolean?>,
    private val nm: NotificationManager,
    private val osNotificationsEnabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setBatteryOk(batteryOk, OemCallReliability.isIgnoringBatteryOptimizations(context))
        // Both states are written before the push call, whose ?: return guards leave invoke when
        // the app is not MessengerApp or its container, api or tokenStore is null, so the refresh
        // still happens in that case.
        setOsNotificationsEnabled(osNotificationsEnabled, readOsNotificationsEnabled(nm))
        // Re-register push only when the app container is available.
        PushRegistrar.registerIfLoggedIn(
            context,
            (context.applicationContext as? MessengerApp)?.container?.api ?: return,
            (context.applicationContext as? MessengerApp)?.container?.tokenStore ?: return,
            true,
        )
    }
}

private fun setBatteryOk(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }
