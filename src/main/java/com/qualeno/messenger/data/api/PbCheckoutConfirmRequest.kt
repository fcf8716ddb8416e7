/*
 * Request body carrying one required id, serialized under the key payment_intent_id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbCheckoutConfirmRequest(
    @SerializedName("payment_intent_id")
    val paymentIntentId: String,
)
