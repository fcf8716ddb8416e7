/*
 * Packages the chat reload call and all the state it reads or writes into one object that acts as
 * a no-argument function. It can then be passed wherever a plain () -> Unit callback is expected,
 * such as a retry button, without the caller knowing about the conversation, E2EE keys, outbox,
 * message list or paging flags involved. Each invoke starts a fresh reload with the same captured
 * references, so later reloads see the current values inside those MutableState holders.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto
import kotlinx.coroutines.CoroutineScope

internal class ChatScreenReloadAction(
    private val scope: CoroutineScope,
    private val chat: ChatRepository,
    private val uuid: String,
    private val conversation: MutableState<ConversationDto?>,
    private val isGroup: Boolean,
    private val messageOutbox: MessageOutbox,
    private val myE2eePrivate: MutableState<String?>,
    private val myE2eePublic: MutableState<String?>,
    private val peerE2eePublic: MutableState<String?>,
    private val myUserId: Long?,
    private val sentTextCache: LocalSentTextCache,
    private val e2eeRatchet: E2eeRatchetStore,
    private val messages: MutableState<List<MessageDto>>,
    private val listState: LazyListState,
    private val hasMoreOlder: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val selectedTopicUuid: MutableState<String?>,
    private val error: MutableState<String?>,
    private val softSyncHint: MutableState<String?>,
    private val online: State<Boolean>
) : () -> Unit {
    /**
     * Forwards every captured field to chatScreenReload in the order it declares them, followed by
     * a trailing true; reordering arguments of the same type here would compile but pass the wrong
     * state.
     */
    override fun invoke() = chatScreenReload(
        scope,chat,uuid,conversation,isGroup,messageOutbox,myE2eePrivate,myE2eePublic,peerE2eePublic,myUserId,sentTextCache,
        e2eeRatchet,messages,listState,hasMoreOlder,loading,selectedTopicUuid,error,softSyncHint,online,true
    )
}
