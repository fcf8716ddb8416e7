/*
 * No-argument callback that opens the vibration picker by setting its state to true; this class
 * never sets it to false.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class VibrationPickerOpen(
    private val vibPickerState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setVibPicker(vibPickerState, true)
    }
}

private fun setVibPicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }
