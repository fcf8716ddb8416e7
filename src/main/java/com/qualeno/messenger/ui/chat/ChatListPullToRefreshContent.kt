/*
 * Fills the available space with a LazyColumn whose items come from ChatListItems, built from the
 * filtered conversations, user id, repository, open-chat callback and scope given at construction.
 * The three MutableState holders for conversations, error and loading are passed on as is, so any
 * change made through them lands in the caller's own state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Inner content of PullToRefreshBox for ChatListScreen.
 */
internal class ChatListPullToRefreshContent(
    private val filtered: List<ConversationDto>,
    private val myUserId: Long?,
    private val chat: ChatRepository,
    private val onOpenChat: (String, String, String, String?) -> Unit,
    private val scope: CoroutineScope,
    private val itemsState: MutableState<List<ConversationDto>>,
    private val errorState: MutableState<String?>,
    private val loadingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // A new ChatListItems is constructed on every invoke and serves as the LazyColumn content
        // lambda, so it is always built from the current constructor values.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            content = ChatListItems(
                filtered = filtered,
                myUserId = myUserId,
                chat = chat,
                onOpenChat = onOpenChat,
                scope = scope,
                conversations = itemsState,
                error = errorState,
                loading = loadingState,
            ),
        )
    }
}
