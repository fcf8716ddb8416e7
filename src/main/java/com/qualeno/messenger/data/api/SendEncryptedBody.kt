/*
 * Shapes an encrypted message: type defaults to encrypted, payload is required, and the client and
 * reply ids are optional.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class SendEncryptedBody(
    val body: String,
    val type: String = "encrypted",
    val payload: EncryptedPayloadBody,
    @SerializedName("client_msg_id") val clientMsgId: String? = null,
    @SerializedName("reply_to_uuid") val replyToUuid: String? = null
)
