package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: start a new group. */
internal class ChatListNewGroupAction(
    private val onNewGroup: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes before the callback runs, as for the other menu items.
        setMenuOpen(menuOpenState, false)
        onNewGroup()
    }
}
