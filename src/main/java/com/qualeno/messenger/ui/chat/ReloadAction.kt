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

/**
 * Reload callback bound to one chat's state; each invocation clears the soft-sync hint, then hands
 * every piece of state to chatScreenReload.
 */
internal class ReloadAction(
    private val softSyncHint: MutableState<String?>,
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
    private val online: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The hint is cleared before reloading, so it is gone while the reload runs.
        softSyncHint.value = null
        // The state holders are passed as they are, so chatScreenReload writes results straight into
        // the screen's MutableState objects.
        chatScreenReload(
            scope = scope,
            chat = chat,
            uuid = uuid,
            conversation = conversation,
            isGroup = isGroup,
            messageOutbox = messageOutbox,
            myE2eePrivate = myE2eePrivate,
            myE2eePublic = myE2eePublic,
            peerE2eePublic = peerE2eePublic,
            myUserId = myUserId,
            sentTextCache = sentTextCache,
            e2eeRatchet = e2eeRatchet,
            messages = messages,
            listState = listState,
            hasMoreOlder = hasMoreOlder,
            loading = loading,
            selectedTopicUuid = selectedTopicUuid,
            error = error,
            softSyncHint = softSyncHint,
            online = online,
            scrollBottom = false,
        )
    }

}
