/*
 * One channel member entry; SerializedName reads the user_id, is_owner and is_moderator keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers must handle a missing user, id, role or flag.
 */
data class ChannelMemberDto(
    val name: String? = null,
    val role: String? = null,
    val user: MessengerUserDto? = null,
    @SerializedName("user_id") val userId: Long? = null,
    @SerializedName("is_owner") val isOwner: Boolean? = null,
    @SerializedName("is_moderator") val isModerator: Boolean? = null,
)
