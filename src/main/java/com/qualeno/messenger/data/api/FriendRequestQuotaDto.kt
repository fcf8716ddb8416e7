/*
 * Server-reported friend-request quota; every field may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * remaining is taken as sent, not computed from dailyLimit minus usedToday.
 */
data class FriendRequestQuotaDto(
    val remaining: Int? = null,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    @SerializedName("used_today") val usedToday: Int? = null,
    @SerializedName("daily_limit") val dailyLimit: Int? = null,
    val message: String? = null,
)
