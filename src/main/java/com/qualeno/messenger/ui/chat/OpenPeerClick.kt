package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository

import kotlinx.coroutines.CoroutineScope

/** Opens a chat with the tapped row's peer; rows without a peer do nothing. */
internal fun openPeerClick(
    row: SelectContactRow,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    social: SocialRepository?,
    chat: ChatRepository,
    onOpened: (peerId: String, conversationId: String, title: String) -> Unit,
): () -> Unit = {
    val peerId = row.peerId
    if (peerId != null) {
        // peerId is read when the lambda runs, not when it is built. A row with a null peerId
        // gives a tap that does nothing.
        openDirect(scope, loading, error, chat, peerId, row.name, onOpened)
    }
}
