/*
 * Request body naming a sender by id, with an optional broadcast list.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class StopBroadcastBody(
    @SerializedName("sender_id") val senderId: Long,
    val list: BroadcastListDto? = null,
)
