/*
 * Holds two click callbacks that open a listing. One passes a row triple's first element, and the
 * other passes a catalog item's uuid only when it is non-null and non-blank.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CatalogDto

private class OpenListingAction(
    private val onOpenListing: (String) -> Unit,
    private val row: Triple<String, String, String>,
) : () -> Unit {
    override fun invoke() {
        onOpenListing(row.first)
    }
}

private class OpenListingItemAction(
    private val item: CatalogDto,
    private val onOpenListing: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        item.uuid?.takeIf { it.isNotBlank() }?.let(onOpenListing)
    }
}
