/*
 * Callback that sets the shared tonePicker state to "call"; sibling callbacks write "msg" and
 * "vibrate" to it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class SetTonePickerCall(
    private val tonePicker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tonePicker.value = "call"
    }
}
