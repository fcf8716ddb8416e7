/*
 * Click handler for the shop entry: it first sets the shared menu state to false, then calls
 * onMyShop.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/** Overflow menu: open my shop. */
internal class ChatListMyShopClick(
    private val onMyShop: () -> Unit,
    private val menuOpenState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMenuOpen(menuOpenState, false)
        onMyShop()
    }
}
