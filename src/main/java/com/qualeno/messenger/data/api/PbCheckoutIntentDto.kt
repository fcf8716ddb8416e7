/*
 * Carries a checkout intent reply; Gson maps snake_case JSON keys like client_secret onto these
 * properties.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PbCheckoutIntentDto(
    val purpose: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerializedName("client_secret") val clientSecret: String? = null,
    @SerializedName("payment_intent_id") val paymentIntentId: String? = null,
    @SerializedName("publishable_key") val publishableKey: String? = null,
    val amount: Double = 0.0,
    val currency: String? = "usd",
    @SerializedName("demo_mode") val demoMode: Boolean = false,
    val message: String? = null,
)
