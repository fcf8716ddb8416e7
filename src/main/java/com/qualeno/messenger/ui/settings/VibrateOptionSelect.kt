/*
 * Applies a picked vibrate option in order: the shared callVibrate state, then
 * prefs.callVibrateMode, then refreshCallChannel(context), and finally closes the picker by
 * setting vibPicker false.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.SettingsPrefs

private class VibrateOptionSelect(
    private val opt: String,
    private val prefs: SettingsPrefs,
    private val callVibrate: MutableState<String>,
    private val context: Context,
    private val vibPicker: MutableState<Boolean>,
):
    () -> Unit {
    override fun invoke() {
        setCallVibrate(callVibrate, opt)
        prefs.callVibrateMode = opt
        // This runs only after the new mode has been stored in prefs.
        refreshCallChannel(context)
        setVibPickerOpen(vibPicker, false)
    }
}

private fun setCallVibrate(s: MutableState<String>, v: String) { s.value = v }
