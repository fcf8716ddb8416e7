/*
 * Function object that opens the overflow menu by passing true to setShowMoreMenu.
 */
package com.qualeno.messenger.ui.chat

internal class OpenMoreMenuAction(
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, true)
    }
}
