package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class CloseMoreMenuAction(
    private val moreComposeMenu: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Unlike the open actions, this runs even while busy.
     */
    override fun invoke() {
        setMoreComposeMenu(moreComposeMenu, false)
    }
}
