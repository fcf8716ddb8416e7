/*
 * Gson model of a broadcasts index: broadcast lists plus optional quota, ads, plan meter and
 * policy sections.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BroadcastsIndexResponse(
    val lists: List<BroadcastListDto> = emptyList(),
    val quota: BroadcastQuotaDto? = null,
    val ads: BroadcastAdsDto? = null,
    @SerializedName("plan_meters") val planMeters: PlanMetersDto? = null,
    val policy: BroadcastPolicyDto? = null
)
