/*
 * One conversation sync page: deleted string keys plus ConversationDto upserts.
 */
package com.qualeno.messenger.data.api

data class SyncConversationPage(
    val deletes: List<String> = emptyList(),
    val upserts: List<ConversationDto> = emptyList(),
)
