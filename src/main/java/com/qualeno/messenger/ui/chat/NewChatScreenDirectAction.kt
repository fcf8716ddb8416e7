/*
 * Starts a direct chat when invoked with no arguments. It raises loading, clears any earlier
 * error, then in scope asks ChatRepository.startDirect for a conversation. On success it passes
 * the conversation to onOpened; on failure it stores the failure message in error.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
internal class NewChatScreenDirectAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val chat: ChatRepository,
    private val phone: MutableState<String>,
    private val onOpened: (conversationUuid: String, title: String, kind: String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        loading.value = true
        error.value = null
        scope.launch {
            runCatching { chat.startDirect(phone.value) }
                .onSuccess { dto ->
                    loading.value = false
                    // The title falls back from peer name, to peer phone, to the typed number.
                    onOpened(dto.uuid, dto.peer?.name ?: dto.peer?.phone ?: phone.value, "direct")
                }
                .onFailure {
                    loading.value = false
                    error.value = it.message
                }
        }
    }
}
