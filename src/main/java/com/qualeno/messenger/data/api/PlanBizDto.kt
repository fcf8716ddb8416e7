/*
 * Business limits for a plan, mapped from snake_case JSON keys; every field is nullable, so a
 * missing key leaves null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Counts of broadcast recipients, impressions and campaigns are Long, while staffSeats is Int.
 */
data class PlanBizDto(
    @SerializedName("ads_impressions_mo") val adsImpressionsMo: Long? = null,
    @SerializedName("broadcast_recipients_mo") val broadcastRecipientsMo: Long? = null,
    @SerializedName("campaigns_mo") val campaignsMo: Long? = null,
    @SerializedName("staff_seats") val staffSeats: Int? = null,
    @SerializedName("guaranteed_enquiry") val guaranteedEnquiry: Boolean? = null,
)
