package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Updates the label name, capped at 40 characters, and clears the dialog error. */
internal class NewNameChange(
    private val newName: MutableState<String>,
    private val dialogError: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        // Longer input is truncated, not rejected, so pasting 45 characters keeps the first 40.
        newName.value = v.take(40)
        dialogError.value = null
    }
}
