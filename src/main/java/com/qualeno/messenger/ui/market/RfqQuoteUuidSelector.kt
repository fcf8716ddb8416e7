/*
 * Maps a quote to its uuid, for use as a string key or identifier.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal object RfqQuoteUuidSelector : (RfqQuoteDto) -> String {
    /**
     * A null uuid becomes the empty string.
     */
    override fun invoke(quote: RfqQuoteDto): String = quote.uuid.orEmpty()
}
