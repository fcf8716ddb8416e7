/*
 * Callback that opens the ring picker by setting its flag to true.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowRingPickerAction(private val ringPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        ringPicker.value = true
    }
}
