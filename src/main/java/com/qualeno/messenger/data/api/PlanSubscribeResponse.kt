/*
 * Models the JSON reply to a plan subscription request for Gson, mapping snake_case keys onto
 * camelCase properties through SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the reply reads as null
 * and must be checked before use.
 */
data class PlanSubscribeResponse(
    val mode: String? = null,
    val message: String? = null,
    @SerializedName("subscription_id")
    val subscriptionId: Long? = null,
    @SerializedName("plan_slug")
    val planSlug: String? = null,
    @SerializedName("sandbox_token")
    val sandboxToken: String? = null,
    @SerializedName("checkout_url")
    val checkoutUrl: String? = null,
    @SerializedName("checkout_session_id")
    val checkoutSessionId: String? = null,
    /** Amount in AED. */
    @SerializedName("amount_aed")
    val amountAed: Double? = null,
    val honesty: String? = null,
    @SerializedName("dual_go")
    val dualGo: Boolean? = null,
    @SerializedName("stripe_live")
    val stripeLive: Boolean? = null,
    val plan: PlanDto? = null,
    val current: PlanCurrentDto? = null,
)
