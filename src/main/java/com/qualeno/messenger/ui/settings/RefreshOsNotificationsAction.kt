/*
 * Callback that re-reads OS notification enablement from the NotificationManager into its state.
 */
package com.qualeno.messenger.ui.settings

import android.app.NotificationManager

import androidx.compose.runtime.MutableState

internal class RefreshOsNotificationsAction(
    private val nm: NotificationManager,
    private val osNotificationsEnabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setOsNotificationsEnabled(osNotificationsEnabled, readOsNotificationsEnabled(nm))
    }
}

/**
 * Shared setter, also used by RefreshAfterPermissionAction.
 */
internal fun setOsNotificationsEnabled(s: MutableState<Boolean>, v: Boolean) { s.value = v }
