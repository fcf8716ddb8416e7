package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open settings. */
internal class ChatListSettingsAction(
    private val onOpenSettings: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu closes before the callback runs, as for the other menu items.
        setMenuOpen(menuOpenState, false)
        onOpenSettings()
    }
}
