package com.qualeno.messenger.data.api

/**
 * Response model for join via invite endpoint.
 */
data class JoinInviteResponse(
    val message: String? = null,
    val status: String? = null,
    val conversation: ConversationDto? = null,
)
