/*
 * Reloads one chat list in a coroutine on the given scope, writes the result into the screen's
 * shared state holders and keeps loading true for the length of the request.
 */
package com.qualeno.messenger.ui.features

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun reloadChatList(
    scope: CoroutineScope,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    features: FeaturesRepository,
    listUuid: String,
    title: androidx.compose.runtime.MutableState<String>,
    renameDraft: androidx.compose.runtime.MutableState<String>,
    listKind: androidx.compose.runtime.MutableState<String>,
    convs: androidx.compose.runtime.MutableState<List<ChatListConversationDto>>,
    selected: androidx.compose.runtime.MutableState<Set<String>>,
    error: androidx.compose.runtime.MutableState<String?>,
) {
    scope.launch {
        // Loading stays true until finally runs, so the Refresh button in the top bar stays
        // disabled during the request.
        loading.value = true
        error.value = null
        try {
            // A null result becomes an IllegalStateException, and the catch below puts its
            // message, "List not found.", into error.
            val d = checkNotNull(features.chatList(listUuid)) { "List not found." }
            title.value = d.name.orEmpty()
            renameDraft.value = d.name.orEmpty()
            listKind.value = d.kind.orEmpty()
            convs.value = d.conversations
            // Every conversation with a uuid starts selected; entries without one are dropped and
            // duplicate uuids become one set entry.
            selected.value = d.conversations.mapNotNull { it.uuid }.toSet()
        } catch (e: Exception) {
            // Fields assigned before a failure keep their new values; only the message is
            // reported.
            error.value = e.message
        } finally {
            loading.value = false
        }
    }
}
