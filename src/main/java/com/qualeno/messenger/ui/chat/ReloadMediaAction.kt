/*
 * Wraps a media reload as a no-argument click handler. It keeps every value the top-level reload
 * function takes, so a caller can pass one object instead of building a lambda. Because it holds
 * the caller's MutableState instances rather than their values, whatever reload assigns to them
 * shows up in the composition that owns them.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ConversationMediaCountsDto
import com.qualeno.messenger.data.api.MessageDto

import kotlinx.coroutines.CoroutineScope

internal class ReloadMediaAction(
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
     * The arguments are positional. Three of them share the type MutableState<String?> (error,
     * soft warning and starred error), so reordering them still compiles but feeds the wrong
     * states to reload. The fourteen arguments must stay in reload's parameter order.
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
