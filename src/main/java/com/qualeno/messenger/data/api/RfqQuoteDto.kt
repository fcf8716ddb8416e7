/*
 * Holds one quote as Gson reads it from JSON, nesting the quoting business and its RFQ, with
 * snake_case keys mapped through @SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so keys absent from the JSON stay null.
 */
data class RfqQuoteDto(
    val uuid: String? = null,
    val amount: Double? = null,
    val currency: String? = null,
    @SerializedName("eta_days") val etaDays: Int? = null,
    val note: String? = null,
    val status: String? = null,
    val business: RfqBusinessDto? = null,
    val rfq: RfqDto? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val message: String? = null,
)
