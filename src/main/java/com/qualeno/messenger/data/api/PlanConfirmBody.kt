/*
 * Request body that confirms a plan subscription, keyed by its numeric id.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only subscriptionId is required; sandboxToken and checkoutSessionId default to null.
 */
data class PlanConfirmBody(
    @SerializedName("subscription_id") val subscriptionId: Long,
    @SerializedName("sandbox_token") val sandboxToken: String? = null,
    @SerializedName("checkout_session_id") val checkoutSessionId: String? = null,
)
