/*
 * Function object that closes the overflow menu by passing false to setShowMoreMenu.
 */
package com.qualeno.messenger.ui.chat

internal class CloseMoreMenuAction(
    private val showMoreMenu: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowMoreMenu(showMoreMenu, false)
    }
}
