/*
 * Click handler for the public rooms entry: it sets the shared menu state to false, then invokes
 * onOpenPublicRooms.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open public rooms. */
internal class ChatListOpenPublicRoomsClick(
    private val onOpenPublicRooms: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onOpenPublicRooms()
    }
}
