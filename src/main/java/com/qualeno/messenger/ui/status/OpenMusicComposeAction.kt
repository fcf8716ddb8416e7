/*
 * Callback for the music entry of the extra compose menu: it always closes the menu, then opens
 * music compose only while the shared busy flag is false.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class OpenMusicComposeAction(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val musicComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreComposeMenu(moreComposeMenu, false)
        // While busy, the menu still closes but nothing opens, so the tap is dropped.
        if (!isBusy(busy)) {
            setMusicComposeOpen(musicComposeOpen, true)
        }
    }
}

private fun setMoreComposeMenu(moreComposeMenu: MutableState<Boolean>, value: Boolean) { moreComposeMenu.value = value }

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun setMusicComposeOpen(musicComposeOpen: MutableState<Boolean>, value: Boolean) { musicComposeOpen.value = value }
