package com.qualeno.messenger.ui.call

import android.content.Context

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

internal class PipHoldHonestyRetryAction(
    private val error: MutableState<String?>,
    private val holdBusy: MutableState<Boolean>,
    private val holdHint: MutableState<String?>,
    private val isSfu: Boolean,
    private val liveKitAdapter: LiveKitSfuRoomAdapter?,
    private val inPipMode: MutableState<Boolean>,
    private val callMinimized: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val sfuState: MutableState<String>,
    private val session: MutableState<WebRtcSession?>,
    private val onHold: MutableState<Boolean>,
    private val micOn: MutableState<Boolean>,
    private val micBeforeHold: MutableState<Boolean>,
    private val cameraOn: MutableState<Boolean>,
    private val cameraBeforeHold: MutableState<Boolean>,
    private val screenSharing: MutableState<Boolean>,
    private val torchOn: MutableState<Boolean>,
    private val pipBusy: MutableState<Boolean>,
    private val pipHint: MutableState<String?>,
    private val enableVideo: Boolean,
    private val context: Context,
    private val isLandscape: Boolean,
    private val audioRouter: CallAudioRouter,
    private val audioRouteBusy: MutableState<Boolean>,
    private val audioRouteHint: MutableState<String?>,
    private val audioRoutesAvailable: MutableState<List<CallAudioRoute>>,
    private val audioRoute: MutableState<CallAudioRoute>,
    private val noiseSuppressionOn: MutableState<Boolean>,
    private val echoCancellationOn: MutableState<Boolean>,
) : (() -> Unit) {
    override fun invoke() {
        retryPipBtHoldHonesty(
            holdError = error,
            holdInfo = holdBusy,
            holdRetryError = holdHint,
            holdFlag = isSfu,
            roomAdapter = liveKitAdapter,
            holdBusy = inPipMode,
            pipBusy = callMinimized,
            pipError = status,
            pipInfo = sfuState,
            session = session,
            holdActive = onHold,
            pipActive = micOn,
            speakerActive = micBeforeHold,
            btActive = cameraOn,
            ringing = cameraBeforeHold,
            endBusy = screenSharing,
            retryBusy = torchOn,
            pipRetryBusy = pipBusy,
            pipRetryMessage = pipHint,
            pipFlag = enableVideo,
            context = context,
            btFlag = isLandscape,
            router = audioRouter,
            btBusy = audioRouteBusy,
            btMessage = audioRouteHint,
            routes = audioRoutesAvailable,
            selectedRoute = audioRoute,
            routeActive = noiseSuppressionOn,
            routeFlag = echoCancellationOn,
        )
    }
}
