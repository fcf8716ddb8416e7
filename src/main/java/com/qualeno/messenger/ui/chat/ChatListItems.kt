/*
 * Builds the lazy-list content for the chat list. It adds one row per filtered conversation, keyed
 * by its uuid so rows stay matched to conversations as the list changes. A click on a row opens
 * that chat, and any change a row reports reloads the shared conversation, error and loading
 * state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope

/**
 * Returns an extension lambda, so nothing is added until the caller invokes it inside a
 * LazyListScope.
 */
internal fun ChatListItems(
    chat: ChatRepository,
    scope: CoroutineScope,
    conversations: MutableState<List<ConversationDto>>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    filtered: List<ConversationDto>,
    myUserId: Long?,
    onOpenChat: (String, String, String, String?) -> Unit,
): LazyListScope.() -> Unit =
    {
        items(
            count = filtered.size,
            key = { filtered[it].uuid },
        ) {
            val dto = filtered[it]
            // On click, a missing type is treated as "direct". Groups use their title or "Group";
            // other chats use the peer's name, then phone, then "Chat". The last argument is
            // always null.
            ChatListRow(
                dto = dto,
                myUserId = myUserId,
                chat = chat,
                onClick = {
                    val type = dto.type ?: "direct"
                    onOpenChat(
                        dto.uuid,
                        if (type == "group") dto.title ?: "Group" else dto.peer?.name ?: dto.peer?.phone ?: "Chat",
                        type,
                        null,
                    )
                },
                onChanged = { chatListScreenRefresh(scope, chat, conversations, error, loading) },
            )
        }
    }
