/*
 * Emits the chat list rows into a LazyListScope on each invoke: an optional spinner while older
 * messages load, then at most one of a full-width spinner or an empty-state text, then one row per
 * message. The message rows read one snapshot of messages, get keys from MessageStableKey through
 * ItemKeyAt, and are drawn by ChatMessageItem, which is handed the shared MutableState holders so
 * a row can change screen state such as reply, edit, fullscreen media and view-once progress.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.ui.features.ViewOnceSession
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Lambda
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Builds the LazyColumn rows for the chat: status rows first, then one ChatMessageItem per message,
 * each handed the shared screen state it reads and changes.
 */
internal class ChatScreenLazyColumn(
    private val loadingOlder: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val messages: MutableState<List<MessageDto>>,
    private val error: MutableState<String?>,
    private val myUserId: Long?,
    private val deps: ChatScreenDeps,
    private val actions: ChatScreenActions,
    private val isGroup: Boolean,
    private val isPublicRoom: Boolean,
    private val peerId: Long?,
    private val sentBubbleColor: Color,
    private val messageOutbox: MessageOutbox,
    private val uuid: String,
    private val friendBusyId: MutableState<Long?>,
    private val viewOnceBusyUuid: MutableState<String?>,
    private val viewOnceErrorUuid: MutableState<String?>,
    private val viewOnceErrorText: MutableState<String?>,
    private val scope: CoroutineScope,
    private val friendInfo: MutableState<String?>,
    private val fullscreenImage: MutableState<String?>,
    private val fullscreenVideo: MutableState<Pair<String, String>?>,
    private val actionTarget: MutableState<MessageDto?>,
    private val replyTo: MutableState<MessageDto?>,
    private val editingMessage: MutableState<MessageDto?>,
    private val chat: ChatRepository,
    private val chatContext: Context,
    private val viewOnceSession: MutableState<ViewOnceSession?>,
) : Lambda<Unit>(1), (LazyListScope) -> Unit {
    /**
     * Nothing is stored between calls; every row is rebuilt from the current state values each
     * time the LazyColumn content builder runs this.
     */
    override fun invoke(listScope: LazyListScope) {
        // The top spinner has a fixed key so its row keeps one identity while older pages load,
        // and it appears even when messages are already shown.
        if (loadingOlder.value) {
            listScope.item(key = "older-loading") {
                Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            }
        }
        // Status cases: loading with no messages shows the large spinner; not loading, no messages
        // and no error shows "No messages yet"; an error with an empty list shows neither row, and
        // once messages exist no status row appears even while loading.
        if (loading.value && messages.value.isEmpty()) {
            listScope.item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
        } else if (!loading.value && messages.value.isEmpty() && error.value == null) {
            listScope.item {
                Text(
                    "No messages yet",
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Reading messages.value once ties count, keys and row content in this pass to the same
        // list, so no row index points past its end.
        val list = messages.value
        val local_key = MessageStableKey
        // Returns null for every message, so no message is given a content type of its own.
        val local_contentType: (MessageDto) -> Any? = { null }
        // Each row builds a fresh ChatMessageItem with its index, and it gets both the snapshot
        // list and the live messages state.
        listScope.items(
            count = list.size,
            key = ItemKeyAt(local_key, list),
            contentType = ItemContentTypeAt(local_contentType, list),
            itemContent = { index ->
                ChatMessageItem(
                    list, myUserId, deps, actions, isGroup, isPublicRoom, peerId, sentBubbleColor, messageOutbox,
                    uuid, friendBusyId, viewOnceBusyUuid, viewOnceErrorUuid, viewOnceErrorText, scope, friendInfo,
                    fullscreenImage, fullscreenVideo, actionTarget, replyTo, editingMessage, chat, chatContext,
                    viewOnceSession, messages,
                ).invoke(this, index)
            },
        )
    }
}
