/*
 * Holds call invitation fields, renamed to snake_case JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class CallInviteBody(
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("callee_id") val calleeId: Long? = null,
    @SerializedName("media_mode") val mediaMode: String = "audio",
    @SerializedName("room_mode") val roomMode: String = "p2p",
)
