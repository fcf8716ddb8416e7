/*
 * A callback that raises the shared showCatalogueLink flag; calling it again leaves it true.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ShowCatalogueLinkAction(
    private val showCatalogueLink: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCatalogueLink.value = true
    }
}
