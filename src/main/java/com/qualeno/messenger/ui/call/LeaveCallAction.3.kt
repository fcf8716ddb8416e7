package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * Call-back action: marks the call screen as left, clears any pending
 * auto-answer, hands the conversation to [onCallBack] (falling back to the
 * current call's conversation, or an empty key) and then leaves the call once.
 */
internal class LeaveCallAction(
    private val leftCallNav: AtomicBoolean,
    private val onCallBack: ((String, String, String, Long?) -> Unit)?,
    private val conversationUuid: String?,
    private val title: String,
    private val mediaMode: String,
    private val calleeId: Long?,
    private val callState: MutableState<CallDto?>,
    private val incomingCallUuid: String?,
    private val scope: CoroutineScope,
    private val onEnded: () -> Unit,
    private val calls: CallRepository,
) : () -> Unit {
    override fun invoke() {
        // Set before the callback runs, so the flag is already true when it is handed to
        // leaveCallOnce.
        leftCallNav.set(true)
        IncomingCallPresentation.clearPendingAutoAnswer()
        // Key order: the explicit conversationUuid, then the current call's, then an empty string.
        // The callback is skipped when null.
        onCallBack?.invoke(
            conversationUuid ?: callState.value?.conversationUuid.orEmpty(),
            title,
            mediaMode,
            calleeId,
        )
        // Runs even when onCallBack is null, so the call is always left.
        leaveCallOnce(
            leftCallNav = leftCallNav,
            currentIncoming = incomingCallUuid,
            scope = scope,
            onEnded = onEnded,
            callState = callState,
            calls = calls,
        )
    }
}
