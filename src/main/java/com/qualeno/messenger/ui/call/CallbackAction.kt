/*
 * Packages one call row's call-back tap as a no-argument function. It holds the row's call, peer
 * id and title, plus the shared screen state and services that the callback needs, and hands all
 * of them to callsTabScreenCallback when invoked.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.CallDto
import kotlin.Pair
import kotlin.Triple
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState holders come from the screen and are passed on as they are, so anything
 * callsTabScreenCallback writes to them becomes visible to the screen.
 */
internal class CallbackAction(
    private val call: CallDto,
    private val peerId: Long?,
    private val title: String,
    private val scope: CoroutineScope,
    private val actionBusyUuid: MutableState<String?>,
    private val actionError: MutableState<String?>,
    private val actionRetryCall: MutableState<CallDto?>,
    private val actionRetryPeerId: MutableState<Long?>,
    private val actionRetryTitle: MutableState<String?>,
    private val actionRetryKind: MutableState<String?>,
    private val actionInfo: MutableState<String?>,
    private val callPrefs: SettingsPrefs,
    private val onStartCall: (String, String, String, Long) -> Unit,
    private val pendingStartCall: MutableState<Triple<String, String, Pair<String, Long>>?>,
    private val actionBusyKind: MutableState<String?>,
    private val chat: ChatRepository,
) : () -> Unit {
    /**
     * The row's own values go last. Several parameters share the type MutableState<String?>, so
     * putting arguments in the wrong position would still compile and would silently mix up busy,
     * error, retry and info state.
     */
    override fun invoke() = callsTabScreenCallback(
        scope,
        actionBusyUuid,
        actionError,
        actionRetryCall,
        actionRetryPeerId,
        actionRetryTitle,
        actionRetryKind,
        actionInfo,
        callPrefs,
        onStartCall,
        pendingStartCall,
        actionBusyKind,
        chat,
        call,
        peerId,
        title
    )
}
