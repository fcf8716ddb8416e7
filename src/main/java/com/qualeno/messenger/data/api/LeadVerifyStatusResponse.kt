/*
 * Groups honesty text, badges, subscription, a has_membership flag, a plan and a message; every
 * field may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class LeadVerifyStatusResponse(
    val honesty: String? = null,
    val badges: LeadVerifyBadgesDto? = null,
    val subscription: LeadVerifySubscriptionDto? = null,
    @SerializedName("has_membership") val hasMembership: Boolean? = null,
    val plan: LeadVerifyPlanDto? = null,
    val message: String? = null,
)
