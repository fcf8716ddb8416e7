/*
 * Callback that asks the OS to exempt the app from battery optimizations, then stores the current
 * exemption status.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.call.OemCallReliability

internal class RequestIgnoreBatteryAction(
    private val context: Context,
    private val batteryOk: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        OemCallReliability.requestIgnoreBatteryOptimizations(context)
        // Read straight after the request, so batteryOk holds the status as it stands at that
        // moment.
        setBatteryOk(batteryOk, OemCallReliability.isIgnoringBatteryOptimizations(context))
    }
}

private fun setBatteryOk(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }
