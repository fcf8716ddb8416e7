/*
 * Immutable chat entry value with equality by all fields; messageId may be null, and myRating
 * defaults to null.
 */
package com.qualeno.messenger.ui.education

internal data class ChatBubble(
    val id: String,
    val messageId: Long?,
    val role: String,
    val content: String,
    val myRating: Int? = null,
)
