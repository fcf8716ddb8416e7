package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/** DTO строки отложенного сообщения. */
data class ScheduledMessageDto(
    val uuid: String?,
    val body: String?,
    val type: String? = null,
    @SerializedName("send_at")
    val sendAt: String? = null,
    val status: String? = null,
    @SerializedName("reply_to_uuid")
    val replyToUuid: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
)
