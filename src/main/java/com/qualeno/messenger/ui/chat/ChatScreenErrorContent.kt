/*
 * Renders a chat error banner: the message text above a row holding Retry and Dismiss buttons.
 * Retry hands every chat, outbox, E2EE and list state holder to ChatScreenReloadAction, while
 * Dismiss needs only the error holder and goes through ChatScreenClearErrorAction. The shown text
 * comes from err, while clearing acts on the error MutableState, so the caller decides when this
 * content is composed.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.LocalSentTextCache
import com.qualeno.messenger.data.MessageOutbox
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.MessageDto

/**
 * Takes state holders rather than plain values, so the actions built here read and write the
 * screen's live state when they are clicked later, not the state at composition time.
 */
@Composable
internal fun ChatScreenErrorContent(
    err: String,
    error: MutableState<String?>,
    scope: kotlinx.coroutines.CoroutineScope,
    chat: ChatRepository,
    uuid: String,
    conversation: MutableState<ConversationDto?>,
    isGroup: Boolean,
    messageOutbox: MessageOutbox,
    myE2eePrivate: MutableState<String?>,
    myE2eePublic: MutableState<String?>,
    peerE2eePublic: MutableState<String?>,
    myUserId: Long?,
    sentTextCache: LocalSentTextCache,
    e2eeRatchet: E2eeRatchetStore,
    messages: MutableState<List<MessageDto>>,
    listState: androidx.compose.foundation.lazy.LazyListState,
    hasMoreOlder: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    selectedTopicUuid: MutableState<String?>,
    softSyncHint: MutableState<String?>,
    online: State<Boolean>,
) {
    Column(
        Modifier
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Uses the onErrorContainer colour, which Material pairs with content drawn on an
        // errorContainer surface.
        Text(
            err,
            color = MaterialTheme.colorScheme.onErrorContainer,
            style = MaterialTheme.typography.bodySmall,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // The reload action is built again on every recomposition, and it gets the error and
            // loading holders along with the data sources and E2EE state.
            TextButton(
                onClick = ChatScreenReloadAction(
                    scope,
                    chat,
                    uuid,
                    conversation,
                    isGroup,
                    messageOutbox,
                    myE2eePrivate,
                    myE2eePublic,
                    peerE2eePublic,
                    myUserId,
                    sentTextCache,
                    e2eeRatchet,
                    messages,
                    listState,
                    hasMoreOlder,
                    loading,
                    selectedTopicUuid,
                    error,
                    softSyncHint,
                    online,
                ),
            ) {
                Text("Retry")
            }
            // Keyed on the error holder object, not on its current value, so the same dismiss
            // action is kept across recompositions until a different MutableState is passed in.
            val errorDismiss = remember(error) {
                ChatScreenClearErrorAction(error)
            }
            TextButton(onClick = errorDismiss) {
                Text("Dismiss")
            }
        }
    }
}
