package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

/**
 * Only ever sets the flag to true, so repeated clicks have no extra effect.
 */
internal class ShowLinkDialogAction(
    private val showLinkDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLinkDialog.value = true
    }
}
