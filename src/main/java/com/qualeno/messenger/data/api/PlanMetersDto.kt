/*
 * Holds a plan usage reply decoded by Gson: period, plan slug, three usage buckets and flags, each
 * nullable so absent keys stay null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PlanMetersDto(
    val period: String? = null,
    @SerializedName("plan_slug") val planSlug: String? = null,
    val ads: PlanMeterBucketDto? = null,
    val broadcast: PlanMeterBucketDto? = null,
    val campaigns: PlanMeterBucketDto? = null,
    @SerializedName("biz_plan_required") val bizPlanRequired: Boolean? = null,
    val honesty: String? = null,
    @SerializedName("dual_go") val dualGo: Boolean? = null,
)
