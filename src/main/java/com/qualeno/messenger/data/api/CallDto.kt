/*
 * Models a call record for Gson, with SerializedName mapping snake_case JSON keys onto camelCase
 * properties, and nests caller and callee user objects beside their ids.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so any field absent from the data stays null and
 * callers must null-check each one.
 */
data class CallDto(
    val uuid: String? = null,
    val status: String? = null,
    @SerializedName("media_mode") val mediaMode: String? = null,
    @SerializedName("room_mode") val roomMode: String? = null,
    @SerializedName("sfu_room_id") val sfuRoomId: String? = null,
    @SerializedName("has_video") val hasVideo: Boolean? = null,
    @SerializedName("caller_id") val callerId: Long? = null,
    @SerializedName("callee_id") val calleeId: Long? = null,
    @SerializedName("conversation_id") val conversationId: Long? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
    @SerializedName("conversation_type") val conversationType: String? = null,
    @SerializedName("end_reason") val endReason: String? = null,
    val caller: MessengerUserDto? = null,
    val callee: MessengerUserDto? = null,
    @SerializedName("ringing_at") val ringingAt: String? = null,
    @SerializedName("accepted_at") val acceptedAt: String? = null,
    @SerializedName("ended_at") val endedAt: String? = null,
)
