/*
 * Reply to a mark-unread call, carrying only an optional message.
 */
package com.qualeno.messenger.data.api

data class MarkUnreadResponse(
    val message: String? = null,
)
