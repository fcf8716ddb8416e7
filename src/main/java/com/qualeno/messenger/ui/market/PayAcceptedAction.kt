/*
 * Wraps the pay callback as a no-argument handler that forwards the accepted quote only when one
 * exists.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal class PayAcceptedAction(
    private val accepted: RfqQuoteDto?,
    private val onPayAccepted: (RfqQuoteDto) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // With no accepted quote, the handler returns without calling onPayAccepted.
        val quote = accepted ?: return
        onPayAccepted(quote)
    }
}
