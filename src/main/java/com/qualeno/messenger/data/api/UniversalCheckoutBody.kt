/*
 * Holds a checkout payload made only of optional String fields, which Gson maps to JSON keys,
 * renaming camelCase properties to snake_case through @SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All sixteen properties default to null, so callers set any subset by name; unannotated ones such
 * as purpose or title keep their Kotlin name as the JSON key.
 */
data class UniversalCheckoutBody(
    val purpose: String? = null,
    @SerializedName("rfq_quote_uuid") val rfqQuoteUuid: String? = null,
    @SerializedName("checkout_quote") val checkoutQuote: String? = null,
    @SerializedName("checkout_honesty") val checkoutHonesty: String? = null,
    val info: String? = null,
    val error: String? = null,
    val busy: String? = null,
    @SerializedName("on_dismiss") val onDismiss: String? = null,
    @SerializedName("plan_slug") val planSlug: String? = null,
    @SerializedName("checkout_err") val checkoutErr: String? = null,
    @SerializedName("dialog_error") val dialogError: String? = null,
    @SerializedName("on_dismiss_request") val onDismissRequest: String? = null,
    val title: String? = null,
    @SerializedName("booking_uuid") val bookingUuid: String? = null,
    @SerializedName("booking_busy") val bookingBusy: String? = null,
    val parts: String? = null,
)
