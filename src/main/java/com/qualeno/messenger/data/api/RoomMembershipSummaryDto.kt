/*
 * Room membership summary mapped from snake_case JSON keys, in which every field is nullable,
 * including the seats list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomMembershipSummaryDto(
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    @SerializedName("seats_used") val seatsUsed: Int? = null,
    @SerializedName("seats_limit") val seatsLimit: Int? = null,
    val count: Int? = null,
    val seats: List<RoomSeatDto>? = null
)
