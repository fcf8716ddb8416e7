/*
 * Carries room categories together with premium, policy, hub quota and unread-total metadata, with
 * snake_case JSON keys mapped via SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomCategoriesResponse(
    val categories: List<RoomCategoryDto> = emptyList(),
    @SerializedName("is_premium") val isPremium: Boolean? = null,
    val policy: SocialPolicyDto? = null,
    @SerializedName("hub_quota") val hubQuota: RoomsHubQuotaDto? = null,
    @SerializedName("rooms_unread_total") val roomsUnreadTotal: Int? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
    val message: String? = null,
)
