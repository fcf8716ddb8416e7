/*
 * Carries a list of quotes with their count, an empty flag with its hint text, and a message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RfqQuotesMineResponse(
    val quotes: List<RfqQuoteDto>? = null,
    val count: Int? = null,
    val empty: Boolean? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    val message: String? = null,
)
