/*
 * Wraps a call row's open-message tap as a no-argument function. It bundles the call, peer id and
 * title with the chat navigation callback and the screen's shared action state, then hands
 * everything to callsTabScreenOpenMessage.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope

/**
 * Unlike CallbackAction, this takes onOpenChat and no settings, start-call or pending-start state.
 */
internal class OpenMessageAction(
    private val call: CallDto,
    private val peerId: Long?,
    private val title: String,
    private val onOpenChat: (String, String, String) -> Unit,
    private val scope: CoroutineScope,
    private val actionBusyUuid: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val actionRetryCall: MutableState<CallDto?>,
    private val actionRetryPeerId: MutableState<Long?>,
    private val actionRetryTitle: MutableState<String?>,
    private val actionRetryKind: MutableState<String?>,
    private val actionInfo: MutableState<String?>,
    private val actionBusyKind: MutableState<String?>,
    private val chat: ChatRepository,
) : () -> Unit {
    /**
     * onOpenChat goes first and the row values go last. Because many arguments are
     * MutableState<String?>, swapping their positions would still compile.
     */
    override fun invoke() = callsTabScreenOpenMessage(
        onOpenChat,
        scope,
        actionBusyUuid,
        actionError,
        actionRetryCall,
        actionRetryPeerId,
        actionRetryTitle,
        actionRetryKind,
        actionInfo,
        actionBusyKind,
        chat,
        call,
        peerId,
        title
    )
}
