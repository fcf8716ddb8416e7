/*
 * Peer payment action reply: an optional chat_message, the payment record and a text message.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class PeerPaymentActionResponse(
    @SerializedName("chat_message") val chatMessage: MessageDto? = null,
    val payment: PeerPaymentDto? = null,
    val message: String? = null
)
