/*
 * Turns transitionToEndScreen into a no-argument callback that ends the call through the hang-up
 * path. The constructor gathers the ring player, session, SFU adapter, repository, coroutine scope
 * and the timing, status and rating states. invoke forwards all of them, plus a fixed end reason.
 * The fields live as long as this object, so repeated invokes hand the same AtomicBoolean and the
 * same state holders to the callee. Anything it records in them therefore carries over from one
 * invoke to the next.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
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
 * mediaMode and roomMode are plain strings read once at construction. If the modes to report
 * change, a new action must be built to forward the new values. The MutableLongState fields are
 * Compose holders that store their long values unboxed.
 */
internal class HangupAction(
    private val localEndedLatch: AtomicBoolean,
    private val callRingPlayer: CallRingPlayer,
    private val incomingCallUuid: String,
    private val scope: CoroutineScope,
    private val localEnded: MutableState<Boolean>,
    private val iceState: MutableState<String>,
    private val call: MutableState<CallDto?>,
    private val context: Context,
    private val sessionState: MutableState<WebRtcSession?>,
    private val sfuAdapter: SfuRoomAdapter,
    private val callMinimized: MutableState<Boolean>,
    private val connectedAtMs: MutableLongState,
    private val finalDurationSec: MutableLongState,
    private val status: MutableState<String>,
    private val endingBusy: MutableState<Boolean>,
    private val calls: CallRepository,
    private val mediaMode: String,
    private val roomMode: String,
    private val metricsSent: MutableState<Boolean>,
    private val acceptedAtMs: MutableLongState,
    private val callStartedAtMs: MutableLongState,
    private val firstMediaAtMs: MutableLongState,
    private val qualityRating: MutableState<Int?>,
    private val ratingSubmitted: MutableState<Boolean>,
    private val ratingInfo: MutableState<String?>,
) : () -> Unit {
    /**
     * endedByWhom is the only argument not taken from a field. Every invoke of this class reports
     * the literal "hangup", so this class cannot report any other end reason.
     */
    override fun invoke() = transitionToEndScreen(
        endStarted = localEndedLatch,
        ringPlayer = callRingPlayer,
        callId = incomingCallUuid,
        scope = scope,
        endedFlag = localEnded,
        iceStateText = iceState,
        callState = call,
        context = context,
        session = sessionState,
        sfu = sfuAdapter,
        mediaLive = callMinimized,
        connectedAtMs = connectedAtMs,
        roomModeAtMediaAlive = finalDurationSec,
        callStatusText = status,
        hangupInFlight = endingBusy,
        callRepository = calls,
        dispatchedMediaMode = mediaMode,
        dispatchedRoomMode = roomMode,
        metricsSubmitted = metricsSent,
        acceptedAtMs = acceptedAtMs,
        startedAtMs = callStartedAtMs,
        firstReliableMediaAtMs = firstMediaAtMs,
        ratedQuality = qualityRating,
        submittedRating = ratingSubmitted,
        ratingFeedbackText = ratingInfo,
        endedByWhom = "hangup",
    )
}
