/*
 * Describes one room seat, with its status and end time kept as raw strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class RoomSeatDto(
    val uuid: String? = null,
    val title: String? = null,
    val status: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    val message: String? = null,
)
