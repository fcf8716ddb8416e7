/*
 * Reply carrying muted user ids and an optional message, either of which may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StatusMutesResponse(
    @SerializedName("muted_user_ids") val mutedUserIds: List<Long>? = null,
    val message: String? = null,
)
