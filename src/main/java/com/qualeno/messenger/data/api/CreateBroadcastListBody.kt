/*
 * Request body for a broadcast list: a title plus member ids, empty by default.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CreateBroadcastListBody(
    val title: String,
    @SerializedName("member_ids") val memberIds: List<Long> = emptyList(),
)
