package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.data.api.CallPushRingDto

/**
 * Loads the incoming call if one is given; otherwise ends our own ringing
 * calls (failures ignored) and starts a new call in the conversation.
 */
internal suspend fun resolveCall(
    incomingCallUuid: String?,
    calls: CallRepository,
    conversationUuid: String?,
    mediaMode: String,
    calleeId: Long?,
    roomMode: String,
): Pair<CallDto, CallPushRingDto?> {
    val incoming = incomingCallUuid
    // An incoming uuid wins: no conversation key is needed, and no push ring is returned.
    if (incoming != null) {
        return calls.get(incoming) to null
    }
    val convoKey = conversationUuid
        ?: error("Missing conversation — reopen the chat and try again.")
    // One cleanup attempt with no pause; a failure does not stop the start.
    runCatching { calls.endOwnRingingCalls() }
    val wrap = calls.startWrap(
        convoKey,
        mediaMode,
        calleeId,
        roomMode,
    )
    val next = wrap.call ?: error("Call did not start — try again")
    return next to wrap.pushRing
}
