/*
 * Groups a plan's entitlements: ads, privacy and biz are nested DTOs, while badge and dp_frame are
 * strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PlanEntitlementsDto(
    val ads: PlanAdsDto? = null,
    val badge: String? = null,
    @SerializedName("dp_frame") val dpFrame: String? = null,
    val privacy: PlanPrivacyDto? = null,
    val biz: PlanBizDto? = null,
)
