/*
 * Gson request body placing one room, keyed by uuid, at a favorite position.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SetRoomFavoritePositionBody(
    @SerializedName("room_uuid") val roomUuid: String,
    val position: Int,
)
