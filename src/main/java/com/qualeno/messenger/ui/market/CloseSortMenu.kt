package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

/**
 * Dismiss handler; it only clears the open flag and leaves the sort unchanged.
 */
private class CloseSortMenu(
    val sortMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sortMenuOpen.setSortMenuOpen(false)
    }
}
