/*
 * Callback that sets tonePicker to "vibrate", the third value these tone picker setters write.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class SetTonePickerVibrate(
    private val tonePicker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        tonePicker.value = "vibrate"
    }
}
