/*
 * Wraps a list of room topics together with an optional message.
 */
package com.qualeno.messenger.data.api

data class RoomTopicsResponse(
    val topics: List<RoomTopicDto> = emptyList(),
    val message: String? = null,
)
