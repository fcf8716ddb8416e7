package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CatalogDto

private class OpenListingAction(
    private val item: CatalogDto,
    private val onOpenListing: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // A null, empty or whitespace-only uuid does nothing.
        item.uuid?.takeIf { it.isNotBlank() }?.let(onOpenListing)
    }
}
