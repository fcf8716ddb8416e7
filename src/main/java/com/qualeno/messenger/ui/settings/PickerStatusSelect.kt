/*
 * A no-argument callback that passes the picker state and the key "status" to setPicker.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class PickerStatusSelect(
    private val picker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setPicker(picker, "status")
    }
}
