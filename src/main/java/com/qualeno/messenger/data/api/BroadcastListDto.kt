/*
 * Holds one broadcast list as decoded by Gson, with snake_case JSON keys mapped to membersCount
 * and createdAt.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BroadcastListDto(
    val uuid: String?,
    val title: String?,
    @SerializedName("members_count") val membersCount: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val members: List<BroadcastMemberDto>? = null,
)
