/*
 * Provides a no-argument click callback that opens the sort menu by writing true into the shared
 * open flag.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class OpenSortMenu(
    val sortMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sortMenuOpen.setSortMenuOpen(true)
    }
}

private fun MutableState<Boolean>.setSortMenuOpen(value: Boolean) { this.value = value }
