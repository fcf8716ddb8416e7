/*
 * Applies one realtime event to the screen's state for the call with this uuid. The event's call
 * status is merged first, and a terminal status stops there. Otherwise the signal goes to
 * applySignalJson along with the applied-id and ICE-key sets and the pending buffers, and afterId
 * is advanced.
 */
package com.qualeno.messenger.ui.call

import android.util.Log

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.realtime.RealtimeEvent

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope

internal suspend fun handleRealtimeCallEvent(
    event: RealtimeEvent,
    uuid: String,
    localEndedLatch: AtomicBoolean,
    scope: CoroutineScope,
    status: MutableState<String>,
    localEnded: MutableState<Boolean>,
    iceState: MutableState<String>,
    appliedSignalIds: MutableSet<Long>,
    isCaller: Boolean,
    appliedIceKeys: MutableSet<String>,
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    pendingRemoteOffer: MutableState<String?>,
    offerApplied: MutableState<Boolean>,
    pendingRemoteAnswer: MutableState<String?>,
    answerApplied: MutableState<Boolean>,
    session: MutableState<WebRtcSession?>,
    afterId: MutableLongState,
) {
    // This is a substring check, so any event name containing the text passes.
    if (!event.name.contains("messenger.call")) return
    val data = event.data ?: return
    val payloadCall = data.getAsJsonObject("call")
    val evUuid = payloadCall?.get("uuid")?.asString
    // Events without a uuid still pass; only a different, non-blank uuid drops the event.
    if (!evUuid.isNullOrBlank() && evUuid != uuid) return
    // Once the call has been ended locally, only a terminal status from the server is taken, and
    // signals are ignored.
    if (localEndedLatch.get()) {
        payloadCall?.get("status")?.asString?.let { evSt ->
            if (isTerminalCallStatus(evSt)) status.value = evSt
        }
        return
    }
    // If mergeRemoteCallStatus returns null, the current status is kept.
    payloadCall?.get("status")?.asString?.let { evSt ->
        status.value = mergeRemoteCallStatus(localEndedLatch, localEnded, status, iceState, evSt) ?: status.value
        // A terminal status ends the event here; signals are not applied.
        if (isTerminalCallStatus(evSt) || isTerminalCallStatus(status.value)) {
            if (isTerminalCallStatus(evSt)) status.value = evSt
            return
        }
    }
    val signal = data.getAsJsonObject("signal") ?: return
    // A missing, null or non-numeric id becomes null instead of throwing.
    val sid: Long? = runCatching {
        signal.get("id")?.takeIf { !it.isJsonNull }?.asLong
    }.getOrNull()
    val manager = signal.get("payload")?.takeIf { !it.isJsonNull && it.isJsonObject }?.asJsonObject
    applySignalJson(
        appliedSignalIds,
        isCaller,
        appliedIceKeys,
        pendingRemoteIce,
        pendingRemoteOffer,
        offerApplied,
        pendingRemoteAnswer,
        answerApplied,
        session,
        signal.get("type")?.asString,
        manager,
        sid,
    )
    // afterId only moves forward. If it is 40, a signal id of 42 sets it to 42, while 38 or a null
    // id leaves it at 40.
    if (sid != null && sid > afterId.longValue) afterId.longValue = sid

    Log.d(
        "CallScreen",
        "CALLFIX C-T12 signal via realtime type=${signal.get("type")?.asString} id=$sid",
    )
}
