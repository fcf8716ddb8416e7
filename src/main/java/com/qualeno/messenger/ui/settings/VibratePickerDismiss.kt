/*
 * Closes the vibrate picker by setting vibPicker false through setVibPickerOpen, which
 * VibrateOptionSelect also calls after a choice.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

private class VibratePickerDismiss(
    private val vibPicker: MutableState<Boolean>,
): () -> Unit {
    override fun invoke() {
        setVibPickerOpen(vibPicker, false)
    }
}

internal fun setVibPickerOpen(s: MutableState<Boolean>, v: Boolean) { s.value = v }
