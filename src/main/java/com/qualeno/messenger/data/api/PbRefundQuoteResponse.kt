/*
 * Wraps a refund quote, which is null when none is given.
 */
package com.qualeno.messenger.data.api

data class PbRefundQuoteResponse(
    val quote: PbRefundQuoteDto? = null,
)
