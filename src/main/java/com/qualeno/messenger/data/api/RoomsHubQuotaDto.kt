package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every count is nullable, so an omitted value stays distinct from zero.
 */
data class RoomsHubQuotaDto(
    val used: Int? = null,
    val limit: Int? = null,
    val remaining: Int? = null,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    @SerializedName("today_remaining") val todayRemaining: Int? = null,
    @SerializedName("daily_message_limit") val dailyMessageLimit: Int? = null,
    // Room-creation quota, read under the server's names by the rooms hub's quota strip.
    val rooms_created_today: Int? = null,
    val max_rooms_per_day: Int? = null,
    val active_rooms: Int? = null,
    val max_active_rooms_per_user: Int? = null,
)
