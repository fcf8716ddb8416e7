package com.qualeno.messenger.ui.market

internal fun OpenListingClick(
    onOpenListing: (String) -> Unit,
    row: Triple<String, String, String>,
) {
    // Only the first element is passed on; the other two are ignored.
    onOpenListing(row.first)
}
