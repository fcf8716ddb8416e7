/*
 * Binds one quote to the accept callback, so a no-argument click handler can pass that quote on
 * when invoked.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal class AcceptQuoteAction(
    private val onAcceptQuote: (RfqQuoteDto) -> Unit,
    private val quote: RfqQuoteDto,
) : () -> Unit {
    override fun invoke() {
        onAcceptQuote(quote)
    }
}
