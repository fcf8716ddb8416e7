/*
 * Holds a room's activity counters and heat label, read from JSON.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomTrafficDto(
    @SerializedName("online_now") val onlineNow: Int? = null,
    @SerializedName("posts_24h") val posts24h: Int? = null,
    val heat: String? = null
)
