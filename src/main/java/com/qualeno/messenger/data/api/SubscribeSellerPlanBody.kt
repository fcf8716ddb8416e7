/*
 * Plan subscription request; Gson sends planSlug under the plan_slug key.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SubscribeSellerPlanBody(
    @SerializedName("plan_slug") val planSlug: String? = null,
    val rail: String? = null,
)
