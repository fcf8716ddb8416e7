package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class OpenVideoComposeAction(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val videoPreferCamera: MutableState<Boolean>,
    private val videoComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes before the busy check, so it closes even when nothing opens.
        setMoreComposeMenu(moreComposeMenu, false)
        if (!isBusy(busy)) {
            // Camera preference is reset to false every time this opens video compose.
            setVideoPreferCamera(videoPreferCamera, false)
            setVideoComposeOpen(videoComposeOpen, true)
        }
    }
}
