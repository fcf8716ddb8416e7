package com.qualeno.messenger.ui.call

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallTimingMetrics
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CallDto
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A null retryKind also leads to an answer, not a decline.
 */
private fun retryIncomingFsiHonesty(
    retryKind: MutableState<String?>,
    scope: CoroutineScope,
    answering: MutableState<Boolean>,
    incomingActionBusy: MutableState<String?>,
    incomingActionError: MutableState<String?>,
    incomingCallUuid: String?,
    declineError: MutableState<String?>,
    call: MutableState<CallDto?>,
    calls: CallRepository,
    context: Context,
    declineAtMs: MutableLongState,
    declineWaitMs: MutableLongState,
    status: MutableState<String?>,
    acceptInFlight: MutableState<Boolean>,
    permissionsReady: MutableState<Boolean>,
    answerAfterPerms: MutableState<Boolean>,
    showCallPermRationale: MutableState<Boolean>,
    enableVideo: Boolean,
    roomMode: String?,
    acceptedAtMs: MutableLongState,
    cameraOn: MutableState<Boolean>,
    inCallVideo: MutableState<Boolean>,
    sfuConnectRequested: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Anything other than a pending decline retries the answer.
    when (retryKind.value) {
        "decline" -> performIncomingDecline(
            scope, answering, incomingActionBusy, incomingActionError, retryKind, incomingCallUuid, declineError,
            call, calls, context, declineAtMs, declineWaitMs, status,
        )
        else -> performIncomingAnswer(
            scope, answering, incomingActionBusy, acceptInFlight, incomingActionError, retryKind, incomingCallUuid,
            call, permissionsReady, answerAfterPerms, showCallPermRationale, calls, enableVideo, context,
            roomMode, status, acceptedAtMs, cameraOn, inCallVideo, sfuConnectRequested, error,
        )
    }
}

private fun performIncomingAnswer(
    scope: CoroutineScope,
    answering: MutableState<Boolean>,
    incomingActionBusy: MutableState<String?>,
    acceptInFlight: MutableState<Boolean>,
    incomingActionError: MutableState<String?>,
    retryKind: MutableState<String?>,
    incomingCallUuid: String?,
    call: MutableState<CallDto?>,
    permissionsReady: MutableState<Boolean>,
    answerAfterPerms: MutableState<Boolean>,
    showCallPermRationale: MutableState<Boolean>,
    calls: CallRepository,
    enableVideo: Boolean,
    context: Context,
    roomMode: String?,
    status: MutableState<String?>,
    acceptedAtMs: MutableLongState,
    cameraOn: MutableState<Boolean>,
    inCallVideo: MutableState<Boolean>,
    sfuConnectRequested: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    if (answering.value || incomingActionBusy.value != null || acceptInFlight.value) {
        // Another incoming action is still running; keep "answer" as the kind to retry.
        incomingActionError.value = "Still handling that…"
        retryKind.value = "answer"
        return
    }
    // These flags are set before launching, so a second tap during the request is caught by the
    // guard above.
    acceptInFlight.value = true
    incomingActionBusy.value = "answer"
    retryKind.value = "answer"
    incomingActionError.value = null
    // Answer connect timer starts at Accept tap
    scope.launch {
        com.qualeno.messenger.data.SpeedMetrics.markCallConnectStart()
        // The loaded call's uuid is preferred, and the incoming uuid is the fallback.
        val targetUuid = call.value?.uuid ?: incomingCallUuid
        if (targetUuid.isNullOrBlank()) {
            incomingActionError.value = "Call isn't ready yet — try again."
            incomingActionBusy.value = null
            acceptInFlight.value = false
            return@launch
        }
        CallTimingMetrics.markAnswerTap(targetUuid)
        // Missing permissions park the answer in answerAfterPerms. The busy flags are cleared so
        // the later answer is not rejected by the guard.
        if (!permissionsReady.value) {
            answerAfterPerms.value = true
            incomingActionError.value = "Allow mic/camera when prompted."
            incomingActionBusy.value = null
            acceptInFlight.value = false
            showCallPermRationale.value = true
            return@launch
        }
        answerAfterPerms.value = false
        runCatching { calls.accept(targetUuid) }
            .onSuccess { accepted ->
                call.value = accepted
                // A null server status is shown as "accepted".
                status.value = accepted.status ?: "accepted"
                acceptedAtMs.longValue = System.currentTimeMillis()
                if (enableVideo) {
                    cameraOn.value = true
                    inCallVideo.value = true
                    android.util.Log.i("CallScreen", "CALL85 answer → cameraOn forced (video)")
                }
                dismissCallNotification(context, targetUuid)
                (context as? Activity)?.let { IncomingCallPresentation.clearIncomingFlags(it) }
                // The room mode from the accepted call wins over the screen's roomMode.
                if ((accepted.roomMode ?: roomMode) == "sfu") {
                    sfuConnectRequested.value = true
                }
                // retryKind is cleared only on success, so after a failure a retry answers again.
                retryKind.value = null
            }
            .onFailure { e ->
                incomingActionError.value = IncomingCallPresentation.acceptHumanize(ApiError.message(e) ?: e.message)
                error.value = incomingActionError.value
            }
        // This runs after both success and failure and unlocks further incoming actions.
        incomingActionBusy.value = null
        acceptInFlight.value = false
    }
}

private fun flushQueuedRemoteIce(
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    appliedRemoteIceKeys: MutableSet<String>,
    session: WebRtcSession,
) {
    if (pendingRemoteIce.isEmpty()) return
    // Take a snapshot and clear the list before applying, so the list is empty while the session
    // handles the candidates.
    val queued = pendingRemoteIce.toList()
    pendingRemoteIce.clear()
    queued.forEach { (c, mid, idx) ->
        val k = "$c|$mid|$idx"
        // Marking each key as applied makes a later redelivery of the same candidate a no-op in
        // applySignalPayload.
        appliedRemoteIceKeys.add(k)
        session.handleRemoteIce(c, mid, idx)
    }
    android.util.Log.i("CallScreen", "flushed pending ICE count=${queued.size}")
}

private fun applySignalPayload(
    consumedSignalIds: MutableSet<Long>,
    isCaller: Boolean,
    appliedRemoteIceKeys: MutableSet<String>,
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    offerSdp: MutableState<String?>,
    offerHandled: MutableState<Boolean>,
    answerSdp: MutableState<String?>,
    answerHandled: MutableState<Boolean>,
    session: MutableState<WebRtcSession?>,
    type: String?,
    payload: Map<String, Any?>?,
    id: Long? = null,
) {
    if (type == null || payload == null) return
    // Only positive ids are deduplicated. A repeated positive id is dropped, while a null, zero or
    // negative id is always applied.
    if (id != null && id > 0 && !consumedSignalIds.add(id)) return
    when (type) {
        "offer" -> if (!isCaller) {
            val sdp = payloadSdp(payload)
            if (sdp.isNullOrBlank()) {
                android.util.Log.w("CallScreen", "offer payload SDP sanitize miss keys=${payload.keys}")
            }
            // Placeholder SDPs are ignored.
            if (!sdp.isNullOrBlank() && !sdp.startsWith("v=0-hst-placeholder")) {
                // A different SDP resets the handled flag so the new offer gets processed.
                // Redelivering the same SDP leaves the flag as it was.
                if (sdp != offerSdp.value) offerHandled.value = false
                offerSdp.value = sdp
            }
        }
        "answer" -> if (isCaller) {
            val sdp = payloadSdp(payload)
            if (sdp.isNullOrBlank()) {
                android.util.Log.w("CallScreen", "answer payload SDP sanitize miss keys=${payload.keys}")
            }
            if (!sdp.isNullOrBlank() && !sdp.startsWith("v=0-hst-placeholder")) {
                // Same rule as the offer: only a changed answer SDP clears answerHandled.
                if (sdp != answerSdp.value) answerHandled.value = false
                answerSdp.value = sdp
            }
        }
        "ice" -> {
            val c = payload["candidate"]?.toString() ?: return
            val mid = payload["sdpMid"]?.toString()
            // A missing or unparsable index falls back to 0. For example, "x" gives 0 and "1"
            // gives 1.
            val idx = when (val v = payload["sdpMLineIndex"]) {
                is Number -> v.toInt()
                is String -> v.toIntOrNull() ?: 0
                else -> 0
            }
            val key = "$c|$mid|$idx"
            if (!appliedRemoteIceKeys.add(key)) return
            val current = session.value
            // Without a session the key is taken back out of the applied set, because the
            // candidate has not reached a session yet. The queue entry is added at most once for
            // the same candidate, mid and index.
            if (current == null) {
                // No session yet: queue the candidate once so it can be flushed later.
                appliedRemoteIceKeys.remove(key)
                val dup = pendingRemoteIce.any {
                    it.first == c && it.second == mid && it.third == idx
                }
                if (!dup) pendingRemoteIce.add(Triple(c, mid, idx))
                return
            }
            current.handleRemoteIce(c, mid, idx)
        }
    }
}

/** Converts a JSON signal payload to a map and applies it through [applySignalPayload]. */
fun applySignalJson(
    consumedSignalIds: MutableSet<Long>,
    isCaller: Boolean,
    appliedRemoteIceKeys: MutableSet<String>,
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    offerSdp: MutableState<String?>,
    offerHandled: MutableState<Boolean>,
    answerSdp: MutableState<String?>,
    answerHandled: MutableState<Boolean>,
    session: MutableState<WebRtcSession?>,
    type: String?,
    payload: JsonObject?,
    id: Long? = null,
) {
    if (type == null || payload == null) return
    val map = buildMap<String, Any?> {
        for ((k, v) in payload.entrySet()) {
            put(
                k,
                when {
                    // Numbers stay Number so sdpMLineIndex takes the Number branch. JSON null
                    // becomes a real null, so a null sdpMid is not stored as text.
                    v.isJsonPrimitive && v.asJsonPrimitive.isNumber -> v.asNumber
                    v.isJsonPrimitive && v.asJsonPrimitive.isBoolean -> v.asBoolean
                    v.isJsonNull -> null
                    else -> v.asString
                },
            )
        }
    }
    applySignalPayload(
        consumedSignalIds,
        isCaller,
        appliedRemoteIceKeys,
        pendingRemoteIce,
        offerSdp,
        offerHandled,
        answerSdp,
        answerHandled,
        session,
        type,
        map,
        id,
    )
}
