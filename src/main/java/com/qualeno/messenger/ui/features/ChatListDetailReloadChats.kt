/*
 * Click handler that always refetches the chat list. ChatListDetailChatsAction, by contrast,
 * fetches only while its list is empty.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChatListDetailReloadChats(
    private val scope: CoroutineScope,
    private val loadingChatsState: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val allChatsState: MutableState<List<ConversationDto>>,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // This is set before the coroutine starts, so loading shows at once. It is reset after
        // both success and failure.
        loadingChatsState.value = true
        scope.launch {
            runCatching { chat.conversations() }
                .onSuccess {
                    allChatsState.value = it
                    // A successful reload clears any earlier error message.
                    errorState.value = null
                }.onFailure { errorState.value = it.friendlyDetailError("load chats") }
            loadingChatsState.value = false
        }
    }
}
