/*
 * Reply shape with an optional text message and an optional list of MessageDto entries.
 */
package com.qualeno.messenger.data.api

data class MessagesForwardResponse(
    val message: String? = null,
    val messages: List<MessageDto>? = null
)
