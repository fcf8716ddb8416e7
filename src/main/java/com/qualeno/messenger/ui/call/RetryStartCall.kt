package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.data.api.CallPushRingDto
import kotlinx.coroutines.delay

/**
 * Retries starting an outgoing call: ends our own ringing calls twice
 * (failures ignored, short pause between), then starts a new call.
 */
internal suspend fun retryStartCall(
    conversationUuid: String?,
    calls: CallRepository,
    mediaMode: String,
    calleeId: Long?,
    roomMode: String,
): Pair<CallDto, CallPushRingDto?> {
    val convoKey = conversationUuid
        ?: error("Missing conversation — reopen the chat and try again.")
    // Two cleanup attempts; failures are swallowed so cleanup never blocks the new start.
    repeat(2) { attempt ->
        runCatching {
            calls.endOwnRingingCalls()
        }
        // Pause only after the first attempt, adding 350 ms in total.
        if (attempt == 0) {
            delay(350)
        }
    }
    // Errors from startWrap propagate; only a null call is turned into a message.
    return calls.startWrap(
        convoKey,
        mediaMode,
        calleeId,
        roomMode,
    ).let { wrap ->
        val next =
            wrap.call
                ?: error("Call did not start — try again")
        next to wrap.pushRing
    }
}
