/*
 * Handles a sort-menu item click in one step: it stores "newest" as the sort and then closes the
 * menu, both through the caller's shared states.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class SelectNewestSort(
    val sort: MutableState<String>,
    val sortMenuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sort.setSort("newest")
        sortMenuOpen.setSortMenuOpen(false)
    }
}

private fun MutableState<String>.setSort(value: String) { this.value = value }

private fun MutableState<Boolean>.setSortMenuOpen(value: Boolean) { this.value = value }
