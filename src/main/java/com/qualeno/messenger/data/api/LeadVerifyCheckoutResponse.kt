/*
 * Holds a checkout reply: a message, checkout URL, confirm token, two flags and an optional nested
 * payment.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * The flags are nullable Booleans, so a missing key reads as null, not false.
 */
data class LeadVerifyCheckoutResponse(
    val message: String? = null,
    @SerializedName("checkout_url") val checkoutUrl: String? = null,
    @SerializedName("requires_confirmation") val requiresConfirmation: Boolean? = null,
    @SerializedName("demo_mode") val demoMode: Boolean? = null,
    @SerializedName("confirm_token") val confirmToken: String? = null,
    val payment: ActivityHubPaymentDto? = null,
)
