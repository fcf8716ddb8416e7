/*
 * Checkout reply with a message, an order count and a checkout_honesty string, each null when the
 * JSON omits it.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CartCheckoutResponse(
    val message: String? = null,
    @SerializedName("order_count") val orderCount: Int? = null,
    @SerializedName("checkout_honesty") val checkoutHonesty: String? = null
)
