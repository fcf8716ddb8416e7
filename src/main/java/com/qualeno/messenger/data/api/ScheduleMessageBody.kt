/*
 * Request body for scheduling a message; Gson writes sendAt and replyToUuid as send_at and
 * reply_to_uuid.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class ScheduleMessageBody(
    val body: String,
    @SerializedName("send_at")
    val sendAt: String,
    @SerializedName("reply_to_uuid")
    val replyToUuid: String? = null,
)
