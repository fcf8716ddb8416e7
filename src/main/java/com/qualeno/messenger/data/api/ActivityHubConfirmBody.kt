/*
 * Holds a payment confirmation payload with an optional nested PeerPaymentDto. Its payment_id and
 * confirm_token keys are renamed from snake_case.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubConfirmBody(
    @SerializedName("payment_id") val paymentId: Long? = null,
    @SerializedName("confirm_token") val confirmToken: String? = null,
    val info: String? = null,
    val error: String? = null,
    val format: String? = null,
    val payment: PeerPaymentDto? = null,
)
