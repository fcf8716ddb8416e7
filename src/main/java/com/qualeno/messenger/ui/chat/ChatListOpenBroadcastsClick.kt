/*
 * Click handler for the broadcasts entry: it sets the shared menu state to false, then invokes the
 * onOpenBroadcasts callback.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open broadcasts. */
internal class ChatListOpenBroadcastsClick(
    private val onOpenBroadcasts: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onOpenBroadcasts()
    }
}
