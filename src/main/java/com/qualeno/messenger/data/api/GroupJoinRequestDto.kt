/*
 * Describes one group join request: its user, creation time and message, all nullable.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class GroupJoinRequestDto(
    val id: Long? = null,
    val user: MessengerUserDto? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    val message: String? = null,
)
