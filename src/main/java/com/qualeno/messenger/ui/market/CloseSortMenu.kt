/*
 * Provides a no-argument click callback that closes the sort menu by writing false into the shared
 * open flag.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class CloseSortMenu(
    val sortMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sortMenuOpen.setSortMenuOpen(false)
    }
}

private fun MutableState<Boolean>.setSortMenuOpen(value: Boolean) { this.value = value }
