/*
 * Gson decodes a profile response into a nullable user plus optional friendship, intro DM quota,
 * soft-error flag and message, each null when absent.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(
    val user: RoomUserProfileDto?,
    val friendship: UserFriendshipDto? = null,
    @SerializedName("intro_dm_quota") val introDmQuota: IntroDmQuotaDto? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
    val message: String? = null,
)
