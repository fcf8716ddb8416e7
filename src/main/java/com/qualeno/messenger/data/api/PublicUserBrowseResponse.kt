/*
 * Holds one Gson-decoded page of public users, in users or data, with paging fields, a
 * friend-request quota and an optional message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PublicUserBrowseResponse(
    val users: List<PublicUserDto> = emptyList(),
    val data: List<PublicUserDto>? = null,
    val page: Int? = null,
    @SerializedName("has_more") val hasMore: Boolean? = null,
    val total: Int? = null,
    @SerializedName("request_quota") val requestQuota: FriendRequestQuotaDto? = null,
    val message: String? = null
)
