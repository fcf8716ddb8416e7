/*
 * Click handler for the status entry: it sets the shared menu state to false, then invokes the
 * onOpenStatus callback.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open status. */
internal class ChatListOpenStatusClick(
    private val onOpenStatus: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onOpenStatus()
    }
}
