package com.qualeno.messenger.ui.call

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.ActiveCallPip
import com.qualeno.messenger.call.CallGroupGridHonesty
import com.qualeno.messenger.call.CallIcePipHonesty
import com.qualeno.messenger.call.CallIceReconnectHonesty
import com.qualeno.messenger.call.CallLandscapeHonesty
import com.qualeno.messenger.call.CallLiveCaptions
import com.qualeno.messenger.call.CallOrientation
import com.qualeno.messenger.call.CallTurnIceHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.SfuParticipantUi
import com.qualeno.messenger.call.WebRtcSession

internal fun minimizeCall(
    isVideo: Boolean,
    context: Context,
    callPipSwitching: MutableState<Boolean>,
    statusText: MutableState<String?>,
    pipHonestyTip: MutableState<String?>,
    callStatus: MutableState<String>,
    callPipMode: MutableState<Boolean>,
    callMiniMode: MutableState<Boolean>,
    pipHonestyIceShown: MutableState<Boolean>,
    isConnected: Boolean,
) {
    // Guard order matters. An in-flight switch is reported before readiness, so a tap during a
    // switch never shows the join message.
    if (lambda332(callPipSwitching)) {
        lambda109(statusText, "Still switching PiP / mini player…")
        lambda336(
            pipHonestyTip,
            CallIcePipHonesty.softPipTip(pipSwitching = true),
        )
        return
    }
    if (!canMinimizeCall(callStatus)) {
        lambda109(statusText, "Join the call before minimizing.")
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(callNotReady = true))
        return
    }
    if (lambda326(callPipMode)) {
        lambda109(statusText, "Already in picture-in-picture.")
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(pipAlreadyActive = true))
        return
    }
    // Already in mini mode: the tip is updated, but statusText is left as it was.
    if (lambda329(callMiniMode)) {
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(miniAlreadyActive = true))
        return
    }
    // From here on every return first passes false to callPipSwitching. A new exit path must do
    // the same, because both this function and expandCall check callPipSwitching before anything
    // else.
    lambda333(callPipSwitching, true)
    lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(pipSwitching = true))
    when {
        // Only the first matching branch runs, but each one clears, so any status that mentions
        // PiP, mini or "minimiz" is dropped. For example, "Join the call before minimizing." left
        // from a refused attempt matches "minimiz".
        lambda108(statusText)?.contains("PiP", ignoreCase = true) == true -> lambda109(statusText, null)
        lambda108(statusText)?.contains("mini", ignoreCase = true) == true -> lambda109(statusText, null)
        lambda108(statusText)?.contains("minimiz", ignoreCase = true) == true -> lambda109(statusText, null)
    }
    if (lambda191(pipHonestyIceShown)) {
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(recheckAfterIce = true))
    }

    // Only the non-video path reads preflight. When it is null, the generic soft tip is used
    // instead.
    val preflight = ActiveCallPip.preflightHonesty(isVideo)
    if (isVideo) {
        // System PiP needs an Activity. Any other context falls back to the in-app mini player
        // rather than failing outright.
        if (context !is Activity) {
            lambda109(statusText, "Can't open PiP — call window missing.")
            lambda330(callMiniMode, true)
            lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(fellBackMini = true))
            lambda333(callPipSwitching, false)
            return
        }
        val enteredPip = enterPip(context, callStatus, isVideo, isConnected)
        if (enteredPip) {
            lambda330(callMiniMode, false)
            lambda109(statusText, null)
            lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(usedPipSystem = true))
            lambda333(callPipSwitching, false)
            return
        }
        // A refused PiP request also falls back to the mini player, and callPipSwitching is reset
        // before returning.
        lambda109(statusText, "System PiP refused — in-app mini player (OEM Partial).")
        lambda330(callMiniMode, true)
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(pipRefused = true))
        lambda333(callPipSwitching, false)
        return
    }

    lambda330(callMiniMode, true)
    lambda109(statusText, null)
    lambda336(
        pipHonestyTip,
        preflight?.let { "$it · PiP / mini · Partial until OEM PiP live prove · not WhatsApp / WA call parity" }
            ?: CallIcePipHonesty.softPipTip(),
    )
    lambda333(callPipSwitching, false)
}

private fun retryPipHonesty(
    callPipSwitching: MutableState<Boolean>,
    statusText: MutableState<String?>,
    pipHonestyTip: MutableState<String?>,
    isVideo: Boolean,
    context: Context,
    callStatus: MutableState<String>,
    callPipMode: MutableState<Boolean>,
    callMiniMode: MutableState<Boolean>,
    pipHonestyIceShown: MutableState<Boolean>,
    isConnected: Boolean,
) {
    if (lambda332(callPipSwitching)) {
        lambda109(statusText, "Still switching PiP / mini player…")
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(pipSwitching = true))
        return
    }
    // The switching check repeats here; everything else is decided by minimizeCall.
    minimizeCall(
        isVideo,
        context,
        callPipSwitching,
        statusText,
        pipHonestyTip,
        callStatus,
        callPipMode,
        callMiniMode,
        pipHonestyIceShown,
        isConnected,
    )
}

internal fun expandCall(
    callPipSwitching: MutableState<Boolean>,
    pipHonestyTip: MutableState<String?>,
    callMiniMode: MutableState<Boolean>,
    callPipMode: MutableState<Boolean>,
    statusText: MutableState<String?>,
) {
    if (lambda332(callPipSwitching)) {
        lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(pipSwitching = true))
        return
    }
    // With neither mini nor PiP active there is nothing to expand, so only the tip is cleared.
    if (!lambda329(callMiniMode) && !lambda326(callPipMode)) {
        lambda336(pipHonestyTip, null)
        return
    }
    lambda333(callPipSwitching, true)
    lambda336(pipHonestyTip, CallIcePipHonesty.softPipTip(expanding = true))
    // Only callMiniMode is written here; callPipMode is left unchanged.
    lambda330(callMiniMode, false)
    when {
        lambda108(statusText)?.contains("PiP", ignoreCase = true) == true -> lambda109(statusText, null)
        lambda108(statusText)?.contains("mini", ignoreCase = true) == true -> lambda109(statusText, null)
        lambda108(statusText)?.contains("Expand", ignoreCase = true) == true -> lambda109(statusText, null)
    }
    lambda336(pipHonestyTip, null)
    lambda333(callPipSwitching, false)
}

private fun dismissIceHonesty(
    iceHonestyTip: MutableState<String?>,
    statusText: MutableState<String?>,
) {
    lambda375(iceHonestyTip, null)
    when {
        lambda108(statusText) == "Resume the call before reconnecting." -> lambda109(statusText, null)
        lambda108(statusText) == "Reconnect already in progress…" -> lambda109(statusText, null)
        // This text uses a typographic apostrophe, so a status written with a straight one won't
        // match exactly.
        lambda108(statusText) == "Call isn’t ready to rejoin — wait a moment." -> lambda109(statusText, null)
        lambda108(statusText) == "No media session yet — wait until Connected, then Reconnect." -> lambda109(statusText, null)
        lambda108(statusText) == "Group call connection weak — tap Reconnect" -> lambda109(statusText, null)
        // Substring checks come after the exact ones. Because "reconnect" is matched without case,
        // it also catches "Reconnect already in progress…" and "Resume the call before
        // reconnecting."
        lambda108(statusText)?.contains("ICE", ignoreCase = true) == true -> lambda109(statusText, null)
        lambda108(statusText)?.contains("Network changed", ignoreCase = true) == true -> lambda109(statusText, null)
        lambda108(statusText)?.contains("reconnect", ignoreCase = true) == true -> lambda109(statusText, null)
    }
}

private fun manualReconnectIce(
    iceReconnecting: MutableState<Boolean>,
    iceHonestyTip: MutableState<String?>,
    callOnHold: MutableState<Boolean>,
    statusText: MutableState<String?>,
    iceReconnectEvent: MutableState<Pair<String, Boolean>?>,
) {
    // A reconnect already in progress is reported before the hold check. Neither refusal touches
    // statusText.
    if (lambda392(iceReconnecting)) {
        lambda375(iceHonestyTip, CallIceReconnectHonesty.softTip(busy = true))
        return
    }
    if (lambda200(callOnHold)) {
        lambda375(iceHonestyTip, CallIceReconnectHonesty.softTip(notInCall = true))
        return
    }
    lambda109(statusText, null)
    // statusText is cleared only on this path, where the reconnect event is actually published.
    lambda378(iceReconnectEvent, "manual reconnect" to true)
}

private fun retryIceHonesty(
    iceReconnecting: MutableState<Boolean>,
    iceHonestyTip: MutableState<String?>,
    callOnHold: MutableState<Boolean>,
    statusText: MutableState<String?>,
    iceReconnectEvent: MutableState<Pair<String, Boolean>?>,
) = manualReconnectIce(
    iceReconnecting,
    iceHonestyTip,
    callOnHold,
    statusText,
    iceReconnectEvent,
)

private fun dismissTurnIceHonesty(
    turnHonestyTip: MutableState<String?>,
    turnHonestyShown: MutableState<Boolean>,
) {
    lambda357(turnHonestyTip, null)
    lambda360(turnHonestyShown, false)
}

private fun retryTurnIceHonesty(
    callOnHold: Boolean,
    turnHonestyShown: MutableState<Boolean>,
    turnHonestyTip: MutableState<String?>,
    turnIceRetryCount: MutableState<Int>,
) {
    // turnHonestyShown also acts as the in-progress guard. While it is true, further taps get the
    // busy tip and the counter does not move; dismissTurnIceHonesty resets it.
    if (lambda359(turnHonestyShown)) {
        lambda357(turnHonestyTip, CallTurnIceHonesty.softTip(busy = true))
        return
    }
    if (callOnHold) {
        lambda357(turnHonestyTip, CallTurnIceHonesty.softTip(notInCall = true))
        return
    }
    lambda360(turnHonestyShown, true)
    lambda357(turnHonestyTip, CallTurnIceHonesty.softTip(busy = true))
    // Each accepted retry adds one to the counter, so 0 becomes 1, then 2.
    lambda363(turnIceRetryCount, lambda362(turnIceRetryCount) + 1)
}

private fun dismissGridHonesty(
    groupGridTip: MutableState<String?>,
    gridHonestyShown: MutableState<Boolean>,
) {
    lambda324(groupGridTip, null)
    lambda321(gridHonestyShown, false)
}

private fun retryGridHonesty(
    isInCall: Boolean,
    groupGridBusy: MutableState<Boolean>,
    groupGridTip: MutableState<String?>,
    callPipMode: MutableState<Boolean>,
    callMiniMode: MutableState<Boolean>,
    callStatus: MutableState<String>,
    iceReconnecting: MutableState<Boolean>,
    iceHonestyTip: MutableState<String?>,
    callOnHold: MutableState<Boolean>,
    statusText: MutableState<String?>,
    iceReconnectEvent: MutableState<Pair<String, Boolean>?>,
    sfuParticipants: State<List<SfuParticipantUi>>,
    livekitActive: MutableState<Boolean>,
    lastLiveKitError: MutableState<String?>,
) {
    if (lambda320(groupGridBusy)) {
        lambda324(groupGridTip, CallGroupGridHonesty.softTip(busy = true))
        return
    }
    if (lambda326(callPipMode) || lambda329(callMiniMode)) {
        lambda324(groupGridTip, CallGroupGridHonesty.softTip(pipActive = true))
        return
    }
    // Signaling-only and missing-keys states just report status; broken transports go through ICE reconnect.
    val status = lambda167(callStatus)
    if (status == "signaling_only" || status == "needs_livekit_keys") {
        lambda324(
            groupGridTip,
            CallGroupGridHonesty.statusTip(
                callStatus = lambda167(callStatus),
                participantCount = lambda270(sfuParticipants).size,
                isInCall = isInCall,
                livekitActive = lambda314(livekitActive),
                hasLastError = lambda317(lastLiveKitError) != null,
            ),
        )
        return
    }
    // Broken transports are handed to the ICE reconnect path. If that path refuses (busy or on
    // hold), the refusal lands in iceHonestyTip, and the grid tip keeps the recovering message.
    if (status == "disconnected" || status == "reconnecting" || status == "failed") {
        lambda324(groupGridTip, CallGroupGridHonesty.softTip(recovering = true))
        retryIceHonesty(
            iceReconnecting,
            iceHonestyTip,
            callOnHold,
            statusText,
            iceReconnectEvent,
        )
        return
    }

    // groupGridBusy is set and cleared within this single call. A null status tip falls back to
    // the quality-only tip.
    lambda321(groupGridBusy, true)
    lambda324(groupGridTip, CallGroupGridHonesty.softTip(busy = true))
    val statusTip = CallGroupGridHonesty.statusTip(
        callStatus = lambda167(callStatus),
        participantCount = lambda270(sfuParticipants).size,
        isInCall = isInCall,
        livekitActive = lambda314(livekitActive),
        hasLastError = lambda317(lastLiveKitError) != null,
    )
    lambda324(
        groupGridTip,
        statusTip ?: CallGroupGridHonesty.softTip(qualityOnly = true),
    )
    lambda321(groupGridBusy, false)
}

private fun toggleOrientationLock(
    context: Context,
    isVideo: Boolean,
    orientationBusy: MutableState<Boolean>,
    statusText: MutableState<String?>,
    landscapeHonestyTip: MutableState<String?>,
    callPipMode: MutableState<Boolean>,
    callMiniMode: MutableState<Boolean>,
    callStatus: MutableState<String>,
    callOrientationLocked: MutableState<Boolean>,
) {
    if (lambda31(orientationBusy)) {
        lambda109(statusText, "Orientation still updating…")
        lambda35(landscapeHonestyTip, "Orientation still updating…")
        return
    }
    if (lambda326(callPipMode)) {
        lambda109(statusText, "Exit PiP before locking rotation.")
        lambda35(landscapeHonestyTip, "Exit PiP before locking rotation.")
        return
    }
    if (lambda329(callMiniMode)) {
        lambda109(statusText, "Expand the call before locking rotation.")
        lambda35(landscapeHonestyTip, "Expand the call before locking rotation.")
        return
    }
    val activity = (context as? Activity) ?: run {
        lambda109(statusText, "Can’t change orientation from this screen.")
        lambda35(landscapeHonestyTip, "Can’t change orientation from this screen.")
        return
    }
    // "ringing" and "calling" count here, so rotation can be locked before the call connects.
    if (lambda105(callStatus) !in listOf("accepted", "connected", "reconnecting", "ringing", "calling")) {
        lambda109(statusText, "Join the call before locking rotation.")
        lambda35(landscapeHonestyTip, "Join the call before locking rotation.")
        return
    }

    lambda32(orientationBusy, true)
    lambda35(landscapeHonestyTip, "Orientation still updating…")
    // The target is the opposite of the current lock. callOrientationLocked changes only on
    // success, so after a failure the next tap tries the same direction again.
    val shouldLockLandscape = !lambda28(callOrientationLocked)
    val result = CallOrientation.applyLock(activity, shouldLockLandscape, isVideo)
    // The busy flag is released before the result is checked, so orientationBusy ends false on
    // both success and failure.
    lambda32(orientationBusy, false)
    if (result.ok) {
        lambda29(callOrientationLocked, shouldLockLandscape)
        lambda35(
            landscapeHonestyTip,
            CallLandscapeHonesty.softTip(isVideo, shouldLockLandscape),
        )
        when {
            lambda108(statusText)?.contains("orientation", ignoreCase = true) == true -> lambda109(statusText, null)
            lambda108(statusText)?.contains("rotation", ignoreCase = true) == true -> lambda109(statusText, null)
            lambda108(statusText)?.contains("PiP", ignoreCase = true) == true -> lambda109(statusText, null)
        }
    } else {
        lambda109(
            statusText,
            result.message ?: "Couldn’t change orientation on this device.",
        )
        lambda35(
            landscapeHonestyTip,
            "Foldable / multi-window / OEM rotation · Partial until live prove",
        )
    }
}

private fun toggleLiveCaptions(
    liveCaptions: CallLiveCaptions,
    liveKitSfuRoom: LiveKitSfuRoomAdapter?,
    captionsBusy: State<Boolean>,
    captionsEnabled: State<Boolean>,
    statusText: MutableState<String?>,
    callPipMode: MutableState<Boolean>,
    callMiniMode: MutableState<Boolean>,
    callOnHold: MutableState<Boolean>,
    recordingActive: State<Boolean>,
    callStatus: MutableState<String>,
    webRtcSession: MutableState<WebRtcSession?>,
    liveCaptionError: State<String?>,
) {
    // captionsEnabled splits the busy state. Busy while disabled means starting; busy while
    // enabled means stopping.
    if (lambda38(captionsBusy) && !lambda37(captionsEnabled)) {
        lambda109(statusText, "Captions still starting…")
        return
    }
    if (lambda38(captionsBusy) && lambda37(captionsEnabled)) {
        lambda109(statusText, "Still stopping captions…")
        return
    }
    // These guards run before the enabled check, so turning captions off is refused too: in PiP,
    // in mini mode, on hold, while recording, or outside a joined status.
    if (lambda326(callPipMode)) {
        lambda109(statusText, "Exit PiP before enabling captions.")
        return
    }
    if (lambda329(callMiniMode)) {
        lambda109(statusText, "Expand the call before enabling captions.")
        return
    }
    if (lambda200(callOnHold)) {
        lambda109(statusText, "Resume the call before enabling captions.")
        return
    }
    if (lambda44(recordingActive)) {
        lambda109(statusText, "Stop recording first — captions may conflict with mic capture on this OEM.")
        return
    }
    // This list is narrower than the orientation list: "ringing" and "calling" are not accepted
    // here.
    if (lambda105(callStatus) !in listOf("accepted", "connected", "reconnecting")) {
        lambda109(statusText, "Join the call before enabling captions.")
        return
    }

    if (lambda37(captionsEnabled)) {
        liveCaptions.stop()
        lambda139(webRtcSession)?.onCaptionsToggled(false)
        liveKitSfuRoom?.onCaptionsToggled(false)
        if (lambda108(statusText)?.contains("caption", ignoreCase = true) == true) {
            lambda109(statusText, null)
        }
        return
    }

    if (!liveCaptions.isAvailable()) {
        lambda109(statusText, "Live captions aren’t available on this device.")
        return
    }
    liveCaptions.clearError()
    val started = liveCaptions.start()
    // Both sessions receive the actual result of start, so a failed start reports false to them.
    lambda139(webRtcSession)?.onCaptionsToggled(started)
    liveKitSfuRoom?.onCaptionsToggled(started)
    if (!started) {
        lambda109(statusText, lambda41(liveCaptionError) ?: "Live captions aren’t available on this device.")
    } else if (lambda108(statusText)?.contains("caption", ignoreCase = true) == true) {
        lambda109(statusText, null)
    }
}
