/*
 * Creates a callback that sets the refreshing flag, then reloads the conversation list in a
 * coroutine on the given scope.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ChatListRefreshAction(
    chat: ChatRepository,
    scope: CoroutineScope,
    refreshing: MutableState<Boolean>,
    conversations: MutableState<List<ConversationDto>>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
): () -> Unit =
    {
        refreshing.value = true
        scope.launch {
            chatListScreenRefresh(scope, chat, conversations, error, loading)
            // Runs only after chatListScreenRefresh returns, so the flag stays true if that call
            // throws.
            refreshing.value = false
        }
        Unit
    }
