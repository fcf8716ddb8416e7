/*
 * Gson-mapped reply carrying an optional message and room plus a conversation.
 */
package com.qualeno.messenger.data.api

data class JoinRoomPathResponse(
    val message: String? = null,
    val room: RoomPathDto? = null,
    val conversation: ConversationDto,
)
