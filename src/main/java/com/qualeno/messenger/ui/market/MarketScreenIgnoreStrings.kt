/*
 * A shared three-string listing callback that ignores its id, title and seller name.
 */
package com.qualeno.messenger.ui.market

internal object MarketScreenIgnoreStrings : (String, String, String) -> Unit {
    override fun invoke(
        listingId: String,
        listingTitle: String,
        sellerMarketName: String,
    ) = Unit
}
