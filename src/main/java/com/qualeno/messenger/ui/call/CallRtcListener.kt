/*
 * Bridges WebRtcSession callbacks into the call screen's shared Compose state and suspend helpers.
 * Every mutable value comes in through the constructor, so the listener, the UI and the launched
 * helpers all read and write the same holders. Some callbacks update those holders directly.
 * Others wrap a suspend helper in a lambda and hand it to safeCallLaunch on callScope, passing the
 * same holders along. Offer and answer flags move from in-flight to applied or failed.
 * Connection-state strings drive status, reconnect hints, timing marks and the automatic ICE
 * recovery path.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallForegroundService
import com.qualeno.messenger.call.CallTimingMetrics
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The class holds no state of its own; the caller owns each holder, and a write here shows up
 * wherever that holder is read. Once localEndedLatch is set, onConnectionState ignores every later
 * update.
 */
class CallRtcListener(
    private val calls: CallRepository,
    private val uuid: String,
    private val mediaMode: String,
    private val offerSent: MutableState<Boolean>,
    private val session: MutableState<WebRtcSession?>,
    private val error: MutableState<String?>,
    private val callScope: CoroutineScope,
    private val pendingRemoteOffer: MutableState<String?>,
    private val offerApplied: MutableState<Boolean>,
    private val offerApplyInFlight: MutableState<Boolean>,
    private val isCaller: Boolean,
    private val status: MutableState<String>,
    private val pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    private val appliedIceKeys: MutableSet<String>,
    private val answerApplied: MutableState<Boolean>,
    private val answerApplyInFlight: MutableState<Boolean>,
    private val localEndedLatch: AtomicBoolean,
    private val enableVideo: Boolean,
    private val incomingCallUuid: String,
    private val iceState: MutableState<String>,
    private val connectedAtMs: MutableLongState,
    private val firstMediaAtMs: MutableLongState,
    private val reconnectHint: MutableState<String?>,
    private val reconnectBusy: MutableState<Boolean>,
    private val cameraOn: MutableState<Boolean>,
    private val screenSharing: MutableState<Boolean>,
    private val onHold: MutableState<Boolean>,
    private val call: MutableState<CallDto?>,
    private val autoIcePaused: MutableState<Boolean>,
    private val autoIceRestartCount: MutableIntState,
    private val autoIceWindowStartMs: MutableLongState,
    private val relayRebuildTick: MutableIntState,
    private val pendingRemoteAnswer: MutableState<String?>,
    private val lastAutoIceRestartAt: MutableLongState,
    private val torchOn: MutableState<Boolean>,
    private val context: Context,
    private val title: String,
) : WebRtcSession.Listener {
    override fun onLocalOffer(sdp: String) {
        // The upload is not run on the callback thread: it is wrapped with the SDP, offerSent,
        // session and error holders and launched on callScope.
        val block: suspend () -> Unit = { sendLocalOffer(
            calls,
            uuid,
            sdp,
            mediaMode,
            offerSent,
            session,
            error,
        ) }
        safeCallLaunch(callScope) { block() }
    }

    override fun onLocalAnswer(sdp: String) {
        // The answer helper also gets the pending-offer and offer-applied flags, so the callee's
        // offer bookkeeping is in its hands as well.
        val block: suspend () -> Unit = { sendLocalAnswer(
            calls,
            uuid,
            sdp,
            session,
            error,
            pendingRemoteOffer,
            offerApplied,
            offerApplyInFlight,
        ) }
        safeCallLaunch(callScope) { block() }
    }

    override fun onIceCandidate(candidate: String, sdpMid: String?, sdpMLineIndex: Int) {
        // Candidates are dropped when there is no session yet or the call has reached a terminal
        // status.
        if (session.value == null) return
        if (status.value in listOf("ended", "rejected", "missed", "failed")) return
        // The callee sends candidates only once the call is accepted, connected or reconnecting.
        // The caller sends in any non-terminal status, for example while "ringing".
        if (!isCaller && status.value !in listOf("accepted", "connected", "reconnecting")) return
        val block: suspend () -> Unit = { sendIceCandidate(
            calls,
            uuid,
            candidate,
            sdpMid,
            sdpMLineIndex,
        ) }
        safeCallLaunch(callScope) { block() }
    }

    override fun onRemoteDescriptionApplied(type: String) {
        // On either description type, the applied flag is set, the in-flight flag is cleared and
        // queued remote candidates are flushed against the current session. The flush is skipped
        // if the session is null.
        if (type == "offer") {
            offerApplied.value = true
            offerApplyInFlight.value = false
            session.value?.let { flushQueuedRemoteIce(pendingRemoteIce, appliedIceKeys, it) }
        }
        if (type == "answer") {
            answerApplied.value = true
            answerApplyInFlight.value = false
            session.value?.let { flushQueuedRemoteIce(pendingRemoteIce, appliedIceKeys, it) }
        }
        // This runs for any type string, including ones matching neither branch. runCatching keeps
        // a sink failure from escaping the callback.
        runCatching { session.value?.ensureRemoteVideoSink() }
        Log.i("CallScreen", "CALL85 remote SDP applied type=$type — remote sink ensure")
    }

    override fun onRemoteDescriptionFailed(type: String, message: String) {
        // A failed description leaves both its flags false, the same as before any attempt. Queued
        // candidates stay in pendingRemoteIce.
        if (type == "offer") {
            offerApplied.value = false
            offerApplyInFlight.value = false
        }
        if (type == "answer") {
            answerApplied.value = false
            answerApplyInFlight.value = false
        }
        Log.e("CallScreen", "remote SDP failed type=$type: $message")
    }

    override fun onConnectionState(state: String) {
        // After a local hangup, late state changes must not revive status or start recovery.
        if (localEndedLatch.get()) return
        iceState.value = state
        when (state) {
            "CONNECTED", "COMPLETED" -> {
                // Zero means not yet set, so only the first connect of the call is recorded. A
                // reconnect keeps the original time.
                if (connectedAtMs.value == 0L) {
                    connectedAtMs.value = SystemClock.elapsedRealtime()
                }
                if (firstMediaAtMs.value == 0L) {
                    firstMediaAtMs.value = SystemClock.elapsedRealtime()
                }
                status.value = "connected"
                reconnectHint.value = null
                reconnectBusy.value = false
                runCatching { session.value?.ensureRemoteVideoSink() }
                // The camera is turned back on only for a video call whose camera toggle is on,
                // and only when it is neither screen sharing nor on hold.
                if (enableVideo && cameraOn.value && !screenSharing.value && !onHold.value) {
                    runCatching { session.value?.setCameraEnabled(true) }
                }
                // Falls back to the incoming call's uuid when no CallDto is loaded yet.
                val metricsUuid = call.value?.uuid ?: incomingCallUuid
                CallTimingMetrics.markAudioConnected(metricsUuid)
                // A successful connect resets the auto-restart window and count and unpauses
                // automatic recovery.
                autoIcePaused.value = false
                autoIceRestartCount.value = 0
                autoIceWindowStartMs.value = 0L
                // Only connection-type errors are cleared, matched by case-insensitive substring.
                // For example, "Network unstable" is cleared, while an unrelated message without
                // these words stays.
                if (
                    error.value?.contains("reconnect", ignoreCase = true) == true ||
                    error.value?.contains("Connection weak", ignoreCase = true) == true ||
                    error.value?.contains("Network", ignoreCase = true) == true ||
                    error.value?.contains("ICE", ignoreCase = true) == true
                ) {
                    error.value = null
                }
            }
            "CHECKING" -> {
                // A brief CHECKING right after connecting is ignored. If connected at 10,000 ms,
                // CHECKING at 11,500 gives 1,500 and leaves status alone, while 12,500 gives 2,500
                // and switches to reconnecting. connectedAtMs is never reset here, so the gap is
                // always measured from the first connect.
                if (
                    status.value == "connected" &&
                    connectedAtMs.value > 0L &&
                    SystemClock.elapsedRealtime() - connectedAtMs.value > 2000L
                ) {
                    status.value = "reconnecting"
                    reconnectHint.value = "Connecting…"
                }
            }
            "DISCONNECTED" -> {
                // Only a live call is demoted to reconnecting. A call still ringing keeps its
                // status.
                if (status.value == "connected" || status.value == "accepted") {
                    status.value = "reconnecting"
                    reconnectHint.value = "Reconnecting…"
                    Log.i("CallIce", "ICE DISCONNECTED — soft reconnect")
                }
                // Because status may have just become "reconnecting" above, a DISCONNECTED during
                // a live call also starts recovery. That happens unless recovery is paused or a
                // reconnect is already busy.
                if (
                    status.value in listOf("accepted", "connected", "reconnecting") &&
                    !autoIcePaused.value &&
                    !reconnectBusy.value
                ) {
                    val block: suspend () -> Unit = { runAutoIceRecovery(
                        pendingRemoteIce,
                        appliedIceKeys,
                        isCaller,
                        autoIcePaused,
                        reconnectBusy,
                        iceState,
                        status,
                        autoIceWindowStartMs,
                        autoIceRestartCount,
                        reconnectHint,
                        error,
                        relayRebuildTick,
                        offerSent,
                        answerApplied,
                        offerApplied,
                        offerApplyInFlight,
                        answerApplyInFlight,
                        pendingRemoteOffer,
                        pendingRemoteAnswer,
                        session,
                        lastAutoIceRestartAt,
                    ) }
                    safeCallLaunch(callScope) { block() }
                }
            }
            "CLOSED" -> {
                // CLOSED only updates the hint and logs. No restart is launched from this branch.
                if (status.value in listOf("accepted", "connected", "reconnecting") && !autoIcePaused.value) {
                    reconnectHint.value = "Retrying connection path…"
                    Log.w("CallScreen", "ICE CLOSED while ${status.value} — wait for peer / rebuild path")
                }
            }
            "FAILED" -> {
                // Unlike DISCONNECTED, FAILED does not check reconnectBusy before launching the
                // reconnect helper.
                if (status.value in listOf("accepted", "connected", "reconnecting")) {
                    status.value = "reconnecting"
                }
                // With auto restart paused, the user is told to retry by hand. Otherwise any error
                // is cleared and connectionStateReconnect is launched with the shared flags.
                if (autoIcePaused.value) {
                    error.value = "Couldn't connect — check both phones, then tap Retry"
                    reconnectHint.value = "Network unstable — tap Reconnect (auto restart paused)"
                } else {
                    error.value = null
                    reconnectHint.value = "ICE failed — restarting…"
                    val block: suspend () -> Unit = { connectionStateReconnect(
                        pendingRemoteIce,
                        appliedIceKeys,
                        isCaller,
                        reconnectBusy,
                        autoIcePaused,
                        reconnectHint,
                        relayRebuildTick,
                        autoIceRestartCount,
                        status,
                        offerSent,
                        answerApplied,
                        offerApplied,
                        offerApplyInFlight,
                        answerApplyInFlight,
                        pendingRemoteOffer,
                        pendingRemoteAnswer,
                        session,
                        autoIceWindowStartMs,
                        error,
                        lastAutoIceRestartAt,
                    ) }
                    safeCallLaunch(callScope) { block() }
                }
            }
        }
    }

    override fun onError(message: String) {
        // Messages recognised as compose scope noise are only logged, and error is left untouched.
        if (isComposeScopeNoise(message)) {
            Log.w("CallScreen", "Ignoring compose scope noise: $message")
            return
        }
        // Null-SDP messages during ringing, starting or reconnecting go only to the hint, not the
        // blocking error. In any other status they fall through to error.
        if (isSdpNullNoise(message) && status.value in listOf("ringing", "starting", "reconnecting")) {
            Log.e("CallScreen", "SDP soft (status=${status.value}): $message")
            reconnectHint.value = humanCallError(message)
            return
        }
        // Every remaining message replaces error with its humanCallError text.
        error.value = humanCallError(message)
    }

    override fun onScreenShareChanged(sharing: Boolean) {
        screenSharing.value = sharing
        // The torch is switched off whenever sharing begins.
        if (sharing) torchOn.value = false
        if (!sharing) {
            // After sharing stops, the camera toggle returns to the call's video setting, so an
            // audio call ends up with cameraOn false.
            cameraOn.value = enableVideo
            // The foreground service is started again only when the call has a uuid. A blank title
            // becomes "Call".
            call.value?.uuid?.let { id ->
                CallForegroundService.start(
                    context,
                    title.ifBlank { "Call" },
                    id,
                    mediaMode,
                    false,
                )
            }
        }
    }
}
