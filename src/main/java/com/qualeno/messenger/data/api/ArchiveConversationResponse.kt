/*
 * Carries only an optional message string from an archive-conversation reply.
 */
package com.qualeno.messenger.data.api

data class ArchiveConversationResponse(val message: String? = null)
