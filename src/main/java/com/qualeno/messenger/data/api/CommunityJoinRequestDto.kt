/*
 * Gson-mapped join request: JSON key created_at fills createdAt; every field is nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CommunityJoinRequestDto(
    val id: Long?,
    val status: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val user: MessengerUserDto? = null
)
