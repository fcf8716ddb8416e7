/*
 * Suspending contract for a local cache of conversations, messages and a single sync cursor.
 * Conversations and messages are loaded, upserted and deleted by conversation uuid, and clearAll
 * wipes everything.
 */
package com.qualeno.messenger.data.local

import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto

interface MessengerLocalStore {
    suspend fun loadConversations(archived: Boolean): List<ConversationDto>?
    suspend fun upsertConversations(conversations: List<ConversationDto>)
    suspend fun deleteConversations(uuids: Collection<String>)

    suspend fun loadMessages(conversationUuid: String): List<MessageDto>?
    suspend fun upsertMessages(conversationUuid: String, messages: List<MessageDto>)
    /**
     * Returns a page of at most limit messages created before beforeCreatedAt, 30 by default.
     * Unlike loadMessages, its result type is non-null.
     */
    suspend fun loadOlderMessages(conversationUuid: String, beforeCreatedAt: String, limit: Int = 30): List<MessageDto>
    suspend fun deleteMessagesForConversations(conversationUuids: Collection<String>)

    /**
     * Only one cursor is stored; setSyncCursor(null) is allowed by the signature.
     */
    suspend fun getSyncCursor(): String?
    suspend fun setSyncCursor(cursor: String?)

    suspend fun clearAll()
}
