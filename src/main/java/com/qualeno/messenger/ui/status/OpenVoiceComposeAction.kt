package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class OpenVoiceComposeAction(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val voiceComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes first, even when busy keeps voice compose from opening.
        setMoreComposeMenu(moreComposeMenu, false)
        if (!isBusy(busy)) {
            setVoiceComposeOpen(voiceComposeOpen, true)
        }
    }
}
