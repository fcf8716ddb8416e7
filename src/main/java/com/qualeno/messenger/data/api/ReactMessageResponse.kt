package com.qualeno.messenger.data.api

/**
 * Response with a MessageReactionDto list, empty by default, and an optional message string.
 */
data class ReactMessageResponse(
    val reactions: List<MessageReactionDto> = emptyList(),
    val message: String? = null,
)
