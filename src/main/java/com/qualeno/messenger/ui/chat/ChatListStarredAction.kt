package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open starred messages. */
internal class ChatListStarredAction(
    private val onOpenStarred: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes before the callback runs, as for the other menu items.
        setMenuOpen(menuOpenState, false)
        onOpenStarred()
    }
}
