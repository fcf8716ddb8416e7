/*
 * Click handler for the about entry: it sets the shared menu state to false before calling
 * onOpenAbout.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open the about screen. */
internal class ChatListOpenAboutClick(
    private val onOpenAbout: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onOpenAbout()
    }
}
