/*
 * Sends a text reply to a status into the direct chat with the group's user, then closes the
 * viewer and opens that chat. Input is checked synchronously, while the network work runs in a
 * coroutine on the given scope and reports through done. Any exception lands in onFailure, where a
 * blank error message is replaced by fixed text saying the draft is kept.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.StatusDto
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class StatusReplySender(
    private val group: StatusFeedGroupDto,
    private val scope: CoroutineScope,
    private val chat: ChatRepository,
    private val onOpenChat: (String, String, String) -> Unit,
    private val viewing: MutableState<StatusFeedGroupDto?>,
) : (StatusDto, String, (Boolean, String?) -> Unit) -> Unit {
    override fun invoke(
        status: StatusDto,
        text: String,
        done: (Boolean, String?) -> Unit,
    ) {
        val peerId = group.user?.id
        val title = group.user?.name ?: "Chat"
        // The text is trimmed once, so whitespace-only input is rejected below and "  hi " is sent
        // as "hi".
        val body = text.trim()
        if (peerId == null) {
            done(false, "Can't reply — contact missing")
            return
        }
        if (body.isEmpty()) {
            done(false, "Type a reply first")
            return
        }
        scope.launch {
            chat
                .runCatching {
                    val dto = startDirect(null, null, peerId, null)
                    sendStatusReply(
                        dto.uuid,
                        body,
                        status.uuid,
                        status.type,
                        status.body,
                        status.mediaUrl,
                        group.user?.name ?: status.author?.name,
                    )
                    // The chat type falls back to "direct" when the returned chat has none.
                    Triple(dto.uuid, title, dto.type ?: "direct")
                }.onSuccess { (chatId, name, chatType) ->
                    done(true, null)
                    // Success is reported first, and 700 ms later the viewer is cleared and then
                    // the chat is opened.
                    delay(700)
                    viewing.value = null
                    onOpenChat(chatId, name, chatType)
                }.onFailure { e ->
                    done(false, ApiError.message(e).ifBlank { "Couldn't send reply · draft kept" })
                }
        }
    }
}
