/*
 * Binds one quote to the block-seller callback and exposes it as a no-argument handler that
 * forwards that quote.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal class BlockSellerAction(
    private val onBlockSeller: (RfqQuoteDto) -> Unit,
    private val quote: RfqQuoteDto,
) : () -> Unit {
    override fun invoke() {
        onBlockSeller(quote)
    }
}
