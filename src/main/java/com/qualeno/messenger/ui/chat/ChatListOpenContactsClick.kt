/*
 * Click handler for the contacts entry: it sets the shared menu state to false, then invokes the
 * onOpenContacts callback.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open the contacts screen. */
internal class ChatListOpenContactsClick(
    private val onOpenContacts: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onOpenContacts()
    }
}
