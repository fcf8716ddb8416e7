package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Opens or closes the chat list's overflow menu. */
internal fun setMenuOpen(menuOpen: MutableState<Boolean>, open: Boolean) {
    menuOpen.value = open
}

/** Whether the chat list's overflow menu is expanded; reading it here recomposes the menu on change. */
internal fun isChatListMenuOpen(menuOpen: MutableState<Boolean>): Boolean = menuOpen.value

/** Overflow button: opens the menu. */
internal class ChatListOpenMenu(
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, true)
    }
}

/** Menu dismissed (tap outside or back): closes it. */
internal class ChatListDismissMenu(
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
    }
}
