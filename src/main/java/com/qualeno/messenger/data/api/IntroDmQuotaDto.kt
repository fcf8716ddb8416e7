/*
 * Maps the server's JSON for the daily intro message quota, including plan and reset time.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Unannotated fields such as remaining and timezone use their property names as JSON keys.
 */
data class IntroDmQuotaDto(
    @SerializedName("daily_limit") val dailyLimit: Int? = null,
    @SerializedName("used_today") val usedToday: Int? = null,
    val remaining: Int? = null,
    @SerializedName("plan_slug") val planSlug: String? = null,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    @SerializedName("direct_message") val directMessage: Boolean? = null,
    @SerializedName("resets_at") val resetsAt: String? = null,
    val timezone: String? = null,
)
