/*
 * Request body setting whether the user with userId is a moderator.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SetChannelModeratorBody(
    @SerializedName("user_id") val userId: Long,
    val moderator: Boolean,
)
