/*
 * Binds one quote to the withdraw callback, giving a no-argument handler that forwards that quote
 * on each call.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal class WithdrawQuoteAction(
    private val onWithdrawQuote: (RfqQuoteDto) -> Unit,
    private val quote: RfqQuoteDto,
) : () -> Unit {
    override fun invoke() {
        onWithdrawQuote(quote)
    }
}
