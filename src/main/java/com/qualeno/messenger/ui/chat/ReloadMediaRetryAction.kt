/*
 * Field-for-field twin of ReloadMediaAction, used as the retry handler. It stores the same
 * fourteen values and calls reload with them. Keeping the two lists identical makes a retry behave
 * exactly like the original reload against the same shared states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope

internal class ReloadMediaRetryAction(
    private val scope: CoroutineScope,
    private val tabState: MutableState<MediaTab>,
    private val loadingState: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val conversationUuid: String,
    private val messagesState: MutableState<List<MessageDto>>,
    private val countsState: MutableState<ConversationMediaCountsDto?>,
    private val errorState: MutableState<String?>,
    private val softWarningState: MutableState<String?>,
    private val usedFallbackState: MutableState<Boolean>,
    private val features: FeaturesRepository?,
    private val starredBusyState: MutableState<Boolean>,
    private val starredUuidsState: MutableState<Set<String>>,
    private val starredErrorState: MutableState<String?>,
) : () -> Unit {
    /**
     * reload is called positionally, and the error, soft-warning and starred-error states all have
     * the type MutableState<String?>. If two of them are swapped, the compiler does not complain,
     * and reload reads and fills the wrong state. Match the order used in ReloadMediaAction.
     */
    override fun invoke() {
        reload(
            scope,
            tabState,
            loadingState,
            chat,
            conversationUuid,
            messagesState,
            countsState,
            errorState,
            softWarningState,
            usedFallbackState,
            features,
            starredBusyState,
            starredUuidsState,
            starredErrorState,
        )
    }
}
