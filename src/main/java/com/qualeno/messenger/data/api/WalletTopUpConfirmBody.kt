/*
 * Request body whose every field is optional; SerializedName gives the ID, token and UUID fields
 * snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so a caller sets only those its request needs; Gson skips null
 * fields when serializing by default, so unset ones are left out of the JSON.
 */
data class WalletTopUpConfirmBody(
    @SerializedName("topup_uuid") val topupUuid: String? = null,
    @SerializedName("sandbox_token") val sandboxToken: String? = null,
    @SerializedName("checkout_session_id") val checkoutSessionId: String? = null,
    @SerializedName("payment_intent_id") val paymentIntentId: String? = null,
    val type: String? = null,
    val limit: String? = null,
    val role: String? = null,
    val lifecycle: String? = null,
    @SerializedName("catalog_uuid") val catalogUuid: String? = null,
    val quantity: Int? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("address_id") val addressId: Long? = null,
    @SerializedName("payment_id") val paymentId: Long? = null,
    @SerializedName("confirm_token") val confirmToken: String? = null,
)
