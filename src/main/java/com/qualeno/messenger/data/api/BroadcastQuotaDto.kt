/*
 * Holds broadcast quota counters and pack pricing from the API, with every field nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BroadcastQuotaDto(
    val period: String? = null,
    val used: Int? = null,
    val bonus: Int? = null,
    val free: Int? = null,
    val limit: Int? = null,
    val remaining: Int? = null,
    @SerializedName("plan_broadcast_limit") val planBroadcastLimit: Int? = null,
    @SerializedName("pack_price_usd") val packPriceUsd: Double? = null,
    @SerializedName("pack_credits") val packCredits: Int? = null,
    @SerializedName("ad_pack_price_usd") val adPackPriceUsd: Double? = null,
    @SerializedName("ad_pack_views") val adPackViews: Int? = null,
)
