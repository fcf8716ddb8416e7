/*
 * Binds one quote to the message-seller callback, giving a no-argument handler that forwards the
 * same captured quote on every call.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal class MessageSellerAction(
    private val onMessageSeller: (RfqQuoteDto) -> Unit,
    private val quote: RfqQuoteDto,
) : () -> Unit {
    override fun invoke() {
        onMessageSeller(quote)
    }
}
