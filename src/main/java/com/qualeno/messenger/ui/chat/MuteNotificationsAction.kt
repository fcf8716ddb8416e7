/*
 * Menu action that closes the overflow menu and then raises the mute dialog, using setter helpers
 * on the two states.
 */
package com.qualeno.messenger.ui.chat

internal class MuteNotificationsAction(
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
    private val showMuteDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, false)
        setShowMuteDialog(showMuteDialog, true)
    }
}
