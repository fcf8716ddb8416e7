/*
 * Boolean callback where true means the proximity sensor is disabled: the value goes to the
 * no-proximity Compose state, then to prefs.disableProximitySensor.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class ProximitySensorToggle(
    private val prefs: SettingsPrefs,
    private val noProximityState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setNoProximity(noProximityState, v)
        prefs.disableProximitySensor = v
    }
}

private fun setNoProximity(s: MutableState<Boolean>, v: Boolean) { s.value = v }
