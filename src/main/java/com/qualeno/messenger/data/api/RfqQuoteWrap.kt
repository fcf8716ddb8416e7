package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** Response envelope carrying a quote and the flags of the action applied to it. */
data class RfqQuoteWrap(
    val quote: RfqQuoteDto? = null,
    @SerializedName("rfq_uuid") val rfqUuid: String? = null,
    val withdrawn: Boolean? = null,
    val declined: Boolean? = null,
    val message: String? = null,
)
