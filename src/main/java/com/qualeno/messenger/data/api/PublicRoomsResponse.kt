/*
 * Carries one public-rooms payload decoded by Gson: room lists by section, category entries, and
 * optional paging, quota, membership, premium, policy and soft-error fields under snake_case keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, Kotlin emits a no-argument constructor, so JSON keys that are
 * absent keep these empty lists or nulls.
 */
data class PublicRoomsResponse(
    val rooms: List<PublicRoomDto> = emptyList(),
    val favorites: List<PublicRoomDto> = emptyList(),
    val categories: List<RoomCategoryDto> = emptyList(),
    val trending: List<PublicRoomDto> = emptyList(),
    @SerializedName("premium_pass") val premiumPass: PublicRoomDto? = null,
    @SerializedName("near_you") val nearYou: NearYouDto? = null,
    val membership: RoomMembershipSummaryDto? = null,
    @SerializedName("hub_quota") val hubQuota: RoomsHubQuotaDto? = null,
    @SerializedName("rooms_unread_total") val roomsUnreadTotal: Int? = null,
    @SerializedName("next_cursor") val nextCursor: String? = null,
    @SerializedName("has_more") val hasMore: Boolean? = null,
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    val policy: SocialPolicyDto? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
    val message: String? = null
)
