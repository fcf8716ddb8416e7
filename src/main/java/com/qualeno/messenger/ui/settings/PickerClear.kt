/*
 * Callback that clears the picker state by setting it to null.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class PickerClear(
    private val picker: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setPicker(picker, null)
    }
}
