/*
 * Sets the disappearPicker flag to true, as a no-argument callback that shows that picker.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class DisappearPickerOpen(
    private val disappearPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        disappearPicker.value = true
    }
}
