/*
 * Carries a list of conversations, which has no default and must be supplied.
 */
package com.qualeno.messenger.data.api

data class ConversationsResponse(
    val conversations: List<ConversationDto>,
)
