package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SocialRepository

import kotlinx.coroutines.CoroutineScope

/** Opens a chat with the tapped row's peer, if it has one. */
internal fun openPeerTap(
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
        // This behaves like openPeerClick. Rows without a peerId never reach openDirect, so loading
        // and error stay untouched.
        openDirect(scope, loading, error, chat, peerId, row.name, onOpened)
    }
}
