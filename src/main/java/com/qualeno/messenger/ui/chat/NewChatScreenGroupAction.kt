/*
 * Creates a group chat when invoked. It raises loading, clears error and splits the phone field
 * into a list, then in scope calls ChatRepository.createGroup. On success it passes the result to
 * onOpened as kind "group"; on failure it stores the message in error.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Suppress("FunctionName")
private class NewChatScreenGroupAction(
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val groupPhones: MutableState<String>,
    private val chat: ChatRepository,
    private val groupTitle: MutableState<String>,
    private val onOpened: (conversationUuid: String, title: String, kind: String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        loading.value = true
        error.value = null
        // Empty pieces are dropped, so "111, 222,," gives ["111", "222"], and an empty field gives
        // an empty list.
        val phones = groupPhones.value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        scope.launch {
            runCatching { chat.createGroup(groupTitle.value, phones) }
                .onSuccess { dto ->
                    loading.value = false
                    onOpened(dto.uuid, dto.title ?: groupTitle.value, "group")
                }
                .onFailure {
                    loading.value = false
                    error.value = it.message
                }
        }
    }
}
