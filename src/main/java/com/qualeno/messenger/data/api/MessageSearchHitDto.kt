/*
 * Describes one message search hit: the message's uuid, type, body, creation time and sender, plus
 * its conversation's uuid, title and type. Snake_case JSON keys map through Gson SerializedName.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MessageSearchHitDto(
    val uuid: String? = null,
    @SerializedName("conversation_uuid")
    val conversationUuid: String? = null,
    @SerializedName("conversation_title")
    val conversationTitle: String? = null,
    @SerializedName("conversation_type")
    val conversationType: String? = null,
    val type: String? = null,
    val body: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    val sender: MessengerUserDto? = null,
)
