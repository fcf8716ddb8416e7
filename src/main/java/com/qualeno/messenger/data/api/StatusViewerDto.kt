package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** One status viewer: user object and viewed_at. */
data class StatusViewerDto(
    val message: String? = null,
    val user: MessengerUserDto? = null,
    @SerializedName("viewed_at") val viewedAt: String? = null
)
