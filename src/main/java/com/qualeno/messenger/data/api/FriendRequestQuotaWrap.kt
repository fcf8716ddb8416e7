/*
 * Wraps the friend-request and intro-DM quotas, either of which may be absent, plus an optional
 * message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class FriendRequestQuotaWrap(
    @SerializedName("request_quota") val requestQuota: FriendRequestQuotaDto? = null,
    @SerializedName("intro_dm_quota") val introDmQuota: IntroDmQuotaDto? = null,
    val message: String? = null,
)
