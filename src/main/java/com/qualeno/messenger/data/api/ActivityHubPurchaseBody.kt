/*
 * Request body for an activity hub purchase; every field defaults to null, and the confirmation
 * and demo flags are sent as strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubPurchaseBody(
    @SerializedName("plan_slug") val planSlug: String? = null,
    val provider: String? = null,
    @SerializedName("requires_confirmation") val requiresConfirmation: String? = null,
    @SerializedName("demo_mode") val demoMode: String? = null,
    @SerializedName("payment_id") val paymentId: Long? = null,
    @SerializedName("confirm_token") val confirmToken: String? = null,
)
