/*
 * Gson-mapped community member: JSON key joined_at fills joinedAt; every field is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityMemberDto(
    val role: String? = null,
    @SerializedName("joined_at") val joinedAt: String? = null,
    val user: MessengerUserDto? = null
)
