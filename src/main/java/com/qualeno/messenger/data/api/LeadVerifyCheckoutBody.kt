package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Checkout fields for a plan and provider; the confirmation and demo flags are strings here,
 * unlike the Boolean flags in the response.
 */
data class LeadVerifyCheckoutBody(
    @SerializedName("plan_slug") val planSlug: String? = null,
    val provider: String? = null,
    val url: String? = null,
    val info: String? = null,
    @SerializedName("requires_confirmation") val requiresConfirmation: String? = null,
    @SerializedName("demo_mode") val demoMode: String? = null,
)
