/*
 * Waits 600 ms after a connection-state change, then either tears down the WebRTC session and all
 * signaling state for a full rebuild or runs a rate-limited ICE restart. All state lives in
 * holders and collections the caller passes in, which this function reads and writes directly.
 */
package com.qualeno.messenger.ui.call

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.WebRtcSession
import kotlinx.coroutines.delay

internal suspend fun connectionStateReconnect(
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    appliedIceKeys: MutableSet<String>,
    isCaller: Boolean,
    reconnectBusy: MutableState<Boolean>,
    autoIcePaused: MutableState<Boolean>,
    reconnectHint: MutableState<String?>,
    relayRebuildTick: MutableIntState,
    autoIceRestartCount: MutableIntState,
    status: MutableState<String>,
    offerSent: MutableState<Boolean>,
    answerApplied: MutableState<Boolean>,
    offerApplied: MutableState<Boolean>,
    offerApplyInFlight: MutableState<Boolean>,
    answerApplyInFlight: MutableState<Boolean>,
    pendingRemoteOffer: MutableState<String?>,
    pendingRemoteAnswer: MutableState<String?>,
    sessionState: MutableState<WebRtcSession?>,
    autoIceWindowStartMs: MutableLongState,
    errorState: MutableState<String?>,
    lastAutoIceRestartAt: MutableLongState
) {
    delay(600)
    // A restart already under way, or an earlier pause by the limiter, only updates the hint and
    // nothing is restarted.
    if ((reconnectBusy.value || autoIcePaused.value)) {
        reconnectHint.value = "Still reconnecting…"
        return
    }
    // After repeated auto-restarts without success, tear down the session and the
    // signaling state so the connection is rebuilt from scratch.
    if (
        relayRebuildTick.intValue == 0 &&
        autoIceRestartCount.intValue >= 2 &&
        status.value != "ended"
    ) {
        // The rebuild clears every offer/answer flag, queued remote SDP and applied ICE key and
        // disposes the session, so negotiation starts over. Setting the tick to 1 sends later
        // calls down the restart path, and the restart count is left as it is.
        offerSent.value = false
        answerApplied.value = false
        offerApplied.value = false
        offerApplyInFlight.value = false
        answerApplyInFlight.value = false
        pendingRemoteOffer.value = null
        pendingRemoteAnswer.value = null
        pendingRemoteIce.clear()
        appliedIceKeys.clear()
        // runCatching stops a failing dispose from skipping the reset below.
        runCatching { sessionState.value?.dispose() }
        sessionState.value = null
        relayRebuildTick.intValue = 1
        reconnectHint.value = "Retrying connection path…"
        Log.w(
            "CallScreen",
            "CALL81 ICE rebuild ALL after FAILED role=${if (isCaller) "caller" else "callee"} restarts=${autoIceRestartCount.intValue}"
        )
    } else {
        if (!isCaller && relayRebuildTick.intValue == 0) {
            reconnectHint.value = "Callee waits for renegotiation after ICE restart (1:1 honesty)"
        }
        val now = System.currentTimeMillis()
        // Restarts are counted per 45-second window: the first call, or one more than 45 000 ms
        // after the window opened, starts a new window at count 0.
        if (
            autoIceWindowStartMs.longValue == 0L ||
            now - autoIceWindowStartMs.longValue > 45_000L
        ) {
            autoIceWindowStartMs.longValue = now
            autoIceRestartCount.intValue = 0
        }
        // Example with relayRebuildTick already 1: restarts at 0 s, 10 s and 20 s raise the count
        // to 3, so a fourth call at 30 s pauses auto-restart and sets the error instead.
        if (autoIceRestartCount.intValue >= 3) {
            autoIcePaused.value = true
            reconnectHint.value = "Network unstable — tap Reconnect (auto restart paused)"
            errorState.value = "Couldn't connect — check both phones, then tap Retry"
            return
        }
        autoIceRestartCount.intValue += 1
        lastAutoIceRestartAt.longValue = now
        reconnectBusy.value = true
        if (isCaller) {
            sessionState.value?.restartIce(true)
        } else {
            sessionState.value?.restartIce(false)
            reconnectHint.value = "Callee waits for renegotiation after ICE restart (1:1 honesty)"
        }
        // The busy flag is cleared as soon as restartIce returns.
        reconnectBusy.value = false
    }
}
