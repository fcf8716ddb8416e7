/*
 * Click handler that can be passed as a plain function: it sets the shared menu state to false,
 * then calls the communities callback.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open communities. */
internal class ChatListCommunitiesClick(
    private val onCommunities: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onCommunities()
    }
}
