/*
 * Binds one quote to the decline callback, giving a no-argument handler that hands the captured
 * quote to the callback on each call.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal class DeclineQuoteAction(
    private val onDeclineQuote: (RfqQuoteDto) -> Unit,
    private val quote: RfqQuoteDto,
) : () -> Unit {
    override fun invoke() {
        onDeclineQuote(quote)
    }
}
