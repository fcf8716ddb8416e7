package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

internal class LeaveCallAction(
    private val conversationUuid: String?,
    private val leftCallNav: AtomicBoolean,
    private val onKeepChatting: ((String, String, String) -> Unit)?,
    private val title: String,
    private val call: MutableState<CallDto?>,
    private val incomingCallUuid: String,
    private val scope: CoroutineScope,
    private val onEnded: () -> Unit,
    private val calls: CallRepository,
) : () -> Unit {
    override fun invoke() {
        val c = call.value
        // The server's conversation id wins, and the id the screen opened with is the fallback.
        val convUuid = c?.conversationUuid ?: conversationUuid
        // Set before onKeepChatting runs and before leaveCallOnce receives it.
        leftCallNav.set(true)
        IncomingCallPresentation.clearPendingAutoAnswer()
        // A null or blank id skips the chat hop, but the call is still left.
        if (!convUuid.isNullOrBlank()) {
            // Reads call.value afresh, and the type defaults to "direct".
            onKeepChatting?.invoke(
                convUuid,
                title,
                call.value?.conversationType ?: "direct",
            )
        }
        leaveCallOnce(
            leftCallNav = leftCallNav,
            incomingCallUuid = incomingCallUuid,
            scope = scope,
            onEnded = onEnded,
            call = call,
            calls = calls,
        )
    }
}
