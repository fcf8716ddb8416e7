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

/** Minimizes the call when that is allowed, otherwise hangs up and moves to the end screen. */
internal class HangupOrMinimizeAction(
    private val status: MutableState<String>,
    private val enableVideo: Boolean,
    private val context: Context,
    private val pipBusy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val pipHint: MutableState<String?>,
    private val inPipMode: MutableState<Boolean>,
    private val callMinimized: MutableState<Boolean>,
    private val screenSharing: MutableState<Boolean>,
    private val isLandscape: Boolean,
    private val localEndedLatch: AtomicBoolean,
    private val callRingPlayer: CallRingPlayer,
    private val incomingCallUuid: String,
    private val scope: CoroutineScope,
    private val localEnded: MutableState<Boolean>,
    private val iceState: MutableState<String>,
    private val call: MutableState<CallDto?>,
    private val session: MutableState<WebRtcSession?>,
    private val sfuAdapter: SfuRoomAdapter,
    private val connectedAtMs: MutableLongState,
    private val finalDurationSec: MutableLongState,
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
) : (() -> Unit) {
    override fun invoke() {
        if (canMinimizeCall(status)) {
            minimizeCall(
                isVideo = enableVideo,
                context = context,
                callPipSwitching = pipBusy,
                statusText = error,
                pipHonestyTip = pipHint,
                callStatus = status,
                callPipMode = inPipMode,
                callMiniMode = callMinimized,
                pipHonestyIceShown = screenSharing,
                isConnected = isLandscape,
            )
        } else {
            transitionToEndScreen(
                endStarted = localEndedLatch,
                ringPlayer = callRingPlayer,
                callId = incomingCallUuid,
                scope = scope,
                endedFlag = localEnded,
                iceStateText = iceState,
                callState = call,
                context = context,
                session = session,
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
    }
}
