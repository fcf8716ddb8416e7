/*
 * Callback that sets tonePicker to "msg", sharing that state with the "call" and "vibrate"
 * setters.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class SetTonePickerMessage(
    private val tonePicker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tonePicker.value = "msg"
    }
}
