/*
 * Gson maps the rooms hub metadata into this class: categories, favorite rooms, a nested quota,
 * counts, premium and plan details, and a soft error flag with message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep their defaults: empty lists, and null everywhere else.
 */
data class RoomsHubMetaDto(
    val categories: List<RoomCategoryDto> = emptyList(),
    val favorites: List<PublicRoomDto> = emptyList(),
    @SerializedName("hub_quota") val hubQuota: RoomsHubQuotaDto? = null,
    @SerializedName("room_count") val roomCount: Int? = null,
    @SerializedName("rooms_unread_total") val roomsUnreadTotal: Int? = null,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    val plans: List<String>? = null,
    val seats: Int? = null,
    val honesty: String? = null,
    @SerializedName("policy_version") val policyVersion: String? = null,
    val message: String? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
)
