/*
 * Friends list response; friends defaults to an empty list, and the quotas reuse the same DTOs as
 * FriendRequestQuotaWrap.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FriendsResponse(
    val friends: List<FriendshipDto> = emptyList(),
    @SerializedName("request_quota") val requestQuota: FriendRequestQuotaDto? = null,
    @SerializedName("intro_dm_quota") val introDmQuota: IntroDmQuotaDto? = null,
    val honesty: String? = null,
)
