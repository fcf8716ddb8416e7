/*
 * Gathers the call screen's audio-route state holders and passes them to cycleFullAudioRoute each
 * time this no-argument callback runs. Because the class implements () -> Unit, an instance can be
 * handed to any click or event handler that takes no arguments. The holders are passed as
 * references, so whatever that function writes into them is what Compose readers of those states
 * see next.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

/**
 * Each MutableState here is the same object the building screen holds. Constructing this action
 * copies no values, so a later read through either side sees the same updates.
 */
internal class CycleAudioRouteAction(
    private val audioRouter: CallAudioRouter,
    private val context: Context,
    private val audioRouteBusy: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val audioRouteHint: MutableState<String?>,
    private val inPipMode: MutableState<Boolean>,
    private val callMinimized: MutableState<Boolean>,
    private val onHold: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val audioRoutesAvailable: MutableState<List<CallAudioRoute>>,
    private val liveKitAdapter: LiveKitSfuRoomAdapter,
    private val audioRoute: MutableState<CallAudioRoute>,
    private val sessionState: MutableState<WebRtcSession?>,
    private val noiseSuppressionOn: MutableState<Boolean>,
    private val echoCancellationOn: MutableState<Boolean>,
    private val micOn: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Named arguments bind each field to the parameter written beside it, so reordering these
     * lines changes nothing. When a field is added or renamed, only this mapping needs updating.
     */
    override fun invoke() = cycleFullAudioRoute(
        router = audioRouter,
        context = context,
        isAudioRouteSwitching = audioRouteBusy,
        speakerRouteMessage = errorMessage,
        honestyTip = audioRouteHint,
        isPipActive = inPipMode,
        isCallMinimized = callMinimized,
        isCallPaused = onHold,
        lastSignalingStatus = status,
        availableAudioRoutes = audioRoutesAvailable,
        adapter = liveKitAdapter,
        currentAudioRoute = audioRoute,
        webRtcSession = sessionState,
        noiseSuppressionEnabled = noiseSuppressionOn,
        isAudioProcessingEnabled = echoCancellationOn,
        isBluetoothRebindRequested = micOn,
    )
}
