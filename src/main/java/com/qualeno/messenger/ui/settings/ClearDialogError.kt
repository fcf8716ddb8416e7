package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Clears the label dialog's error message. */
internal class ClearDialogError(
    private val dialogError: MutableState<String?>,
) : () -> Unit {
    /**
     * Only the dialog error is reset, so the typed name and chosen color stay as they are.
     */
    override fun invoke() {
        dialogError.value = null
    }
}
