package com.qualeno.messenger.ui.market

private class OpenListingAction(
    private val onOpenListing: (String) -> Unit,
    private val row: Triple<String, String, String>,
) : () -> Unit {
    /**
     * The row is captured at construction, so this opens the listing whose first field was set
     * when the action was built.
     */
    override fun invoke() {
        onOpenListing(row.first)
    }
}
