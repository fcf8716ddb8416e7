/*
 * Request body that names a room by uuid under room_uuid; position is optional and defaults to
 * null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class AddRoomFavoriteBody(
    @SerializedName("room_uuid") val roomUuid: String,
    val position: Int? = null,
)
