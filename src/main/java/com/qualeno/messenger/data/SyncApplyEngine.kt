/*
 * Applies one sync page to the local store in a fixed order: conversation deletes with their
 * messages, then conversation upserts, then message upserts. Message upserts are grouped so the
 * store gets one call per conversation, in first-seen order.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.SyncMessageUpsert
import com.qualeno.messenger.data.api.SyncResponse
import com.qualeno.messenger.data.local.MessengerLocalStore

class SyncApplyEngine(
    private val localStore: MessengerLocalStore,
) {
    suspend fun applyPage(page: SyncResponse) {
        val deletes = page.conversations?.deletes.orEmpty()
        if (deletes.isNotEmpty()) {
            localStore.deleteConversations(deletes)
            // Deletes run before upserts, so a uuid in both lists is upserted again afterwards.
            localStore.deleteMessagesForConversations(deletes)
        }
        val convUpserts = page.conversations?.upserts.orEmpty()
        if (convUpserts.isNotEmpty()) {
            localStore.upsertConversations(convUpserts)
        }

        val msgUpserts = page.messages?.upserts.orEmpty()
        if (msgUpserts.isEmpty()) {
            return
        }

        // linkedMapOf keeps first-seen order, e.g. upserts for A, B, A give a call for A with two
        // messages, then one for B.
        val byConversation = linkedMapOf<String, MutableList<SyncMessageUpsert>>()
        msgUpserts.forEach { upsert ->
            byConversation.getOrPut(upsert.conversationUuid) { mutableListOf() }.add(upsert)
        }
        byConversation.forEach { (conversationUuid, upserts) ->
            if (conversationUuid.isBlank()) {
                // Messages with a blank conversation uuid are dropped, never stored.
                return@forEach
            }
            localStore.upsertMessages(conversationUuid, upserts.map { it.message })
        }
    }
}
