/*
 * Serves as one click handler for editing a chat list's members. When no chats are cached yet, it
 * fetches them in a coroutine and stores either the result or an error message. Once chats are
 * present, it passes the list id, selection, conversations and editing flags to saveMembers.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatListDetailChatsAction(
    private val scope: CoroutineScope,
    private val allChatsState: MutableState<List<ConversationDto>>,
    private val loadingChatsState: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val features: FeaturesRepository,
    private val listUuid: String,
    private val selectedState: MutableState<Set<String>>,
    private val convsState: MutableState<List<ChatListConversationDto>>,
    private val editingState: MutableState<Boolean>,
) : () -> Unit {
    // Loads the chats first if none are known yet; otherwise saves the selected members.
    override fun invoke() {
        // An empty list means nothing has loaded yet, so this press fetches. A fetch that returns
        // no chats leaves the next press fetching again rather than saving.
        if (allChatsState.value.isEmpty()) {
            loadingChatsState.value = true
            scope.launch {
                runCatching { chat.conversations() }
                    .onSuccess {
                        allChatsState.value = it
                        // A successful load clears any error left by an earlier attempt.
                        errorState.value = null
                    }.onFailure { errorState.value = it.friendlyDetailError("load chats") }
                // This runs after either outcome, so a failed fetch never leaves the loading flag
                // on.
                loadingChatsState.value = false
            }
        } else {
            saveMembers(scope, busyState, errorState, features, listUuid, selectedState, convsState, editingState)
        }
    }
}
