/*
 * Gson-mapped reply to accepting an RFQ quote, where every field is optional and defaults to null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AcceptRfqQuoteResponse(
    val rfq: RfqDto? = null,
    val accepted: Boolean? = null,
    @SerializedName("checkout_honesty") val checkoutHonesty: String? = null,
    val message: String? = null,
)
