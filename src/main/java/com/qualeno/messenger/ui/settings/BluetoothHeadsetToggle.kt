/*
 * Boolean callback for the Bluetooth headset switch: each call writes the value into the Compose
 * state first, then into prefs.preferBluetoothHeadset.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

internal class BluetoothHeadsetToggle(
    private val prefs: SettingsPrefs,
    private val preferBtState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        setPreferBluetooth(preferBtState, v)
        prefs.preferBluetoothHeadset = v
    }
}

private fun setPreferBluetooth(s: MutableState<Boolean>, v: Boolean) { s.value = v }
