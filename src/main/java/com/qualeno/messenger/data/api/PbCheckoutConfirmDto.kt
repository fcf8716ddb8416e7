/*
 * Confirmation reply where ok defaults to false, and purpose, message and payment_intent_id may be
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbCheckoutConfirmDto(
    val ok: Boolean = false,
    val purpose: String? = null,
    val message: String? = null,
    @SerializedName("payment_intent_id")
    val paymentIntentId: String? = null,
)
