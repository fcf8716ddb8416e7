/*
 * Checkout reply parsed by Gson, which maps the snake_case JSON keys checkout_url, demo_mode and
 * sandbox_token onto these camelCase fields.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a missing key leaves it null.
 */
data class WalletTopUpCheckoutResponse(
    @SerializedName("checkout_url") val checkoutUrl: String? = null,
    @SerializedName("demo_mode") val demoMode: Boolean? = null,
    @SerializedName("sandbox_token") val sandboxToken: String? = null,
    val topup: WalletTopUpDto? = null,
    val wallet: WalletDto? = null,
    val message: String? = null,
)
