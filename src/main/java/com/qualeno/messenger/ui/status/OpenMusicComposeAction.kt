package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class OpenMusicComposeAction(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val musicComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Same order as voice: the menu always closes; music compose opens only when not busy.
        setMoreComposeMenu(moreComposeMenu, false)
        if (!isBusy(busy)) {
            setMusicComposeOpen(musicComposeOpen, true)
        }
    }
}
