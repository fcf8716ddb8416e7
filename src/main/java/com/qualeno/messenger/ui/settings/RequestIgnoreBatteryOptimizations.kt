/*
 * No-argument callback that calls OemCallReliability.requestIgnoreBatteryOptimizations, then
 * immediately sets the Compose flag from isIgnoringBatteryOptimizations; this class reads that
 * status only once per call.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.OemCallReliability

internal class RequestIgnoreBatteryOptimizations(
    private val context: Context,
    private val batteryOkState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        OemCallReliability.requestIgnoreBatteryOptimizations(context)
        setBatteryOk(batteryOkState, OemCallReliability.isIgnoringBatteryOptimizations(context))
    }
}

private fun setBatteryOk(s: MutableState<Boolean>, v: Boolean) { s.value = v }
