/*
 * Wraps a server message, the short friendship record and an optional friend request quota.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FriendshipWrap(
    val message: String?,
    val friendship: FriendshipMiniDto?,
    @SerializedName("request_quota")
    val requestQuota: FriendRequestQuotaDto? = null,
)
