/*
 * Shapes a plain-text message: type defaults to text, and payload is an optional map whose values
 * may be null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SendTextBody(
    val body: String,
    val type: String = "text",
    @SerializedName("client_msg_id") val clientMsgId: String? = null,
    @SerializedName("reply_to_uuid") val replyToUuid: String? = null,
    val payload: Map<String, Any?>? = null
)
