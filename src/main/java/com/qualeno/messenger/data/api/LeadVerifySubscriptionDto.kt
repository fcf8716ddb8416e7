/*
 * Holds tier, plan name and period end, kept as an unparsed string; every field may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LeadVerifySubscriptionDto(
    val tier: String? = null,
    @SerializedName("plan_name") val planName: String? = null,
    @SerializedName("current_period_end") val currentPeriodEnd: String? = null,
)
