/*
 * A no-argument callback that, when invoked, sets the shared showCatalogueLink flag to true; it
 * never resets it to false.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ShowCatalogueLinkSet(
    private val showCatalogueLink: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowCatalogueLink(showCatalogueLink, true)
    }
}

private fun <T> setShowCatalogueLink(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
