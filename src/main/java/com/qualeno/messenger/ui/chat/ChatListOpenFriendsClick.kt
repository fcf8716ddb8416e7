/*
 * Click handler for the friends entry: it sets the shared menu state to false, then invokes the
 * onOpenFriends callback.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open the friends screen. */
internal class ChatListOpenFriendsClick(
    private val onOpenFriends: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onOpenFriends()
    }
}
