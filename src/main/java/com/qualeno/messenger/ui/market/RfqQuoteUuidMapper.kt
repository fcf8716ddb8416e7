/*
 * Maps a quote to its uuid, or to an empty string when the uuid is null.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.RfqQuoteDto

internal object RfqQuoteUuidMapper : (RfqQuoteDto) -> String {
    override fun invoke(it: RfqQuoteDto): String = it.uuid ?: ""
}
