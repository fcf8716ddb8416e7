/*
 * Callback that closes the ringtone picker by setting its state to false; setRingPicker is
 * internal, and RingtoneSelection also calls it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class RingPickerClose(
    private val ringPickerState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setRingPicker(ringPickerState, false)
    }
}

internal fun setRingPicker(s: MutableState<Boolean>, v: Boolean) { s.value = v }
