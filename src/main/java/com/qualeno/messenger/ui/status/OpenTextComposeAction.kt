package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class OpenTextComposeAction(
    private val busy: MutableState<Boolean>,
    private val textComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Ignored while busy; the text compose flag is left unchanged then.
        if (!isBusy(busy)) {
            setTextComposeOpen(textComposeOpen, true)
        }
    }
}
