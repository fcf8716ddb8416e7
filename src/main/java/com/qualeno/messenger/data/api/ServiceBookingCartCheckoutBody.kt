/*
 * Checkout request body; Gson sends payNow under the key pay_now.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ServiceBookingCartCheckoutBody(
    @SerializedName("pay_now") val payNow: Boolean? = null,
    val note: String? = null,
)
