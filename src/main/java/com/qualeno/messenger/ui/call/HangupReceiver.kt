/*
 * Listens for a hang-up broadcast and, if the call is still in progress, runs
 * transitionToEndScreen. It passes along the call screen's shared Compose state, the ring player,
 * the SFU adapter and the call repository, and tags the end as a hangup with status ended. The
 * receiver keeps no state of its own: each field refers to state owned by the call screen, so the
 * end transition reads and writes the same values the UI shows. The status is read when the
 * broadcast is delivered, so a broadcast that arrives after the status has left the in-progress
 * values does nothing.
 */
package com.qualeno.messenger.ui.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/**
 * Every constructor value is handed on unchanged. incomingCallUuid becomes callId, the latch
 * becomes endStarted, and mediaMode and roomMode become the dispatched modes.
 */
internal class HangupReceiver(
    private val statusDelegate: MutableState<String>,
    private val localEndedLatch: AtomicBoolean,
    private val callRingPlayer: CallRingPlayer,
    private val incomingCallUuid: String,
    private val scope: CoroutineScope,
    private val localEndedDelegate: MutableState<Boolean>,
    private val iceStateDelegate: MutableState<String>,
    private val callDelegate: MutableState<CallDto?>,
    private val context: Context,
    private val sessionDelegate: MutableState<WebRtcSession?>,
    private val sfuAdapter: SfuRoomAdapter,
    private val callMinimizedDelegate: MutableState<Boolean>,
    private val connectedAtMsDelegate: MutableLongState,
    private val finalDurationSecDelegate: MutableLongState,
    private val endingBusyDelegate: MutableState<Boolean>,
    private val calls: CallRepository,
    private val mediaMode: String,
    private val roomMode: String,
    private val metricsSentDelegate: MutableState<Boolean>,
    private val acceptedAtMsDelegate: MutableLongState,
    private val callStartedAtMsDelegate: MutableLongState,
    private val firstMediaAtMsDelegate: MutableLongState,
    private val qualityRatingDelegate: MutableState<Int>,
    private val ratingSubmittedDelegate: MutableState<Boolean>,
    private val ratingInfoDelegate: MutableState<String>,
) : BroadcastReceiver() {
    /**
     * Both ctx and intent are ignored, so any broadcast this receiver is registered for is treated
     * as a hang-up, and the stored context is used instead.
     */
    override fun onReceive(ctx: Context?, intent: Intent?) {
        // A hang-up broadcast only ends the call while it is still in progress.
        if (listOf("accepted", "connected", "reconnecting", "ringing", "calling").contains(readStatus(statusDelegate))) {
            // The two fixed arguments mark this as a user hang-up: endedByWhom is "hangup" and the
            // final status text is "ended".
            transitionToEndScreen(
                endStarted = localEndedLatch,
                ringPlayer = callRingPlayer,
                callId = incomingCallUuid,
                scope = scope,
                endedFlag = localEndedDelegate,
                iceStateText = iceStateDelegate,
                callState = callDelegate,
                context = context,
                session = sessionDelegate,
                sfu = sfuAdapter,
                mediaLive = callMinimizedDelegate,
                connectedAtMs = connectedAtMsDelegate,
                roomModeAtMediaAlive = finalDurationSecDelegate,
                callStatusText = statusDelegate,
                hangupInFlight = endingBusyDelegate,
                callRepository = calls,
                dispatchedMediaMode = mediaMode,
                dispatchedRoomMode = roomMode,
                metricsSubmitted = metricsSentDelegate,
                acceptedAtMs = acceptedAtMsDelegate,
                startedAtMs = callStartedAtMsDelegate,
                firstReliableMediaAtMs = firstMediaAtMsDelegate,
                ratedQuality = qualityRatingDelegate,
                submittedRating = ratingSubmittedDelegate,
                ratingFeedbackText = ratingInfoDelegate,
                endedByWhom = "hangup",
                endStatusText = "ended",
            )
        }
    }
}

/**
 * Reads the current status from the shared holder; called from onReceive, outside composition, so
 * it is a snapshot taken at delivery time.
 */
private fun readStatus(state: MutableState<String>): String = state.value
