/*
 * Carries a payment id, confirm token, info or error text and a nested payment; every field may be
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LeadVerifyConfirmBody(
    @SerializedName("payment_id") val paymentId: Long? = null,
    @SerializedName("confirm_token") val confirmToken: String? = null,
    val info: String? = null,
    val error: String? = null,
    val payment: PeerPaymentDto? = null,
)
