/*
 * Purchase reply mapped from JSON; absent keys leave fields null, so requiresConfirmation and
 * demoMode need null checks before use.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ActivityHubPurchaseResponse(
    val message: String? = null,
    @SerializedName("requires_confirmation") val requiresConfirmation: Boolean? = null,
    @SerializedName("demo_mode") val demoMode: Boolean? = null,
    @SerializedName("confirm_token") val confirmToken: String? = null,
    val payment: ActivityHubPaymentDto? = null,
)
