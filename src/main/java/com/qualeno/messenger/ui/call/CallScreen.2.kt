package com.qualeno.messenger.ui.call

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallCameraTorchHonesty
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.CallRaiseHandHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

private fun retryHoldHonesty(
    holdSwitching: MutableState<Boolean>,
    holdTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
    hold: Boolean,
    adapter: LiveKitSfuRoomAdapter?,
    holdOn: MutableState<Boolean>,
    holdPending: MutableState<Boolean>,
    callState: MutableState<String>,
    sfuState: MutableState<String>,
    webRtcSession: MutableState<WebRtcSession?>,
    muted: MutableState<Boolean>,
    videoOn: MutableState<Boolean>,
    cameraOn: MutableState<Boolean>,
    screenSharing: MutableState<Boolean>,
    inPip: MutableState<Boolean>,
    expanded: MutableState<Boolean>,
    paused: MutableState<Boolean>,
) {
    // A retry during a hold switch never starts a second toggle; it only refreshes the tip and
    // status.
    if (isHoldSwitching(holdSwitching)) {
        writeHoldTip(holdTip, CallHoldHonesty.softTip(switching = true))
        writeStatusMessage(statusMessage, "Still switching Hold…")
        return
    }
    toggleCallHold(
        hold,
        adapter,
        holdSwitching,
        holdTip,
        statusMessage,
        holdOn,
        holdPending,
        callState,
        sfuState,
        webRtcSession,
        muted,
        videoOn,
        cameraOn,
        screenSharing,
        inPip,
        expanded,
        paused,
    )
}

/**
 * True when the adapter reports an error or the status is one of the raise-hand messages; dismiss
 * uses it so unrelated statuses are left alone.
 */
private fun raiseHandHonestyFailed(raiseError: State<String?>, statusMessage: MutableState<String?>): Boolean {
    if (readHandRaiseError(raiseError) != null) return true
    val m = readStatusMessage(statusMessage) ?: return false
    return m == "Couldn’t update raise-hand — try again when the room is connected." ||
        m == "Couldn’t update raise-hand." ||
        m == "Hand raise still updating…" ||
        m == "Group room isn’t ready — raise-hand needs a live SFU." ||
        m == "Still joining the group call…" ||
        m == "Reconnect to the group call to raise your hand." ||
        m == "Join the group call before raising your hand." ||
        m == "Raise-hand is for group calls only."
}

private fun dismissRaiseHandHonesty(
    adapter: LiveKitSfuRoomAdapter?,
    raiseTip: MutableState<String?>,
    raiseError: State<String?>,
    statusMessage: MutableState<String?>,
) {
    adapter?.clearHandRaiseError()
    writeRaiseTip(raiseTip, null)
    if (raiseHandHonestyFailed(raiseError, statusMessage)) {
        writeStatusMessage(statusMessage, null)
    }
}

private fun performRaiseHandToggle(
    raiseAllowed: Boolean,
    adapter: LiveKitSfuRoomAdapter?,
    statusMessage: MutableState<String?>,
    raiseTip: MutableState<String?>,
    sfuState: MutableState<String>,
    updating: State<Boolean>,
    raiseError: State<String?>,
) {
    if (!raiseAllowed) {
        writeStatusMessage(statusMessage, "Raise-hand is for group calls only.")
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(notGroup = true))
        return
    }
    val sfu = readSfuState(sfuState)
    // Anything but "connected" is gated, and the message and tip come from the current SFU state.
    if (sfu != "connected") {
        writeStatusMessage(
            statusMessage,
            CallRaiseHandHonesty.gateForSfuState(sfu),
        )
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softGateTip(sfu))
        return
    }
    if (isHandRaiseUpdating(updating)) {
        writeStatusMessage(statusMessage, "Hand raise still updating…")
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(switching = true))
        return
    }
    adapter?.clearHandRaiseError()
    writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(switching = true))
    // A null adapter gives false, so it is reported as a failed update.
    val ok = adapter?.toggleHandRaised() == true
    Log.i(
        "MessengerCall",
        "CALLFIX C-T28 raiseHand toggle ok=$ok sfu=${readSfuState(sfuState)}",
    )
    if (!ok) {
        // Prefers the adapter's own error and falls back to the generic message when it has none.
        writeStatusMessage(
            statusMessage,
            readHandRaiseError(raiseError) ?: "Couldn’t update raise-hand.",
        )
        // The tip is built from the status just written, so it reflects the same error text.
        writeRaiseTip(
            raiseTip,
            CallRaiseHandHonesty.softErrorTip(readStatusMessage(statusMessage)),
        )
    } else {
        // On success the status is cleared, but the tip keeps its switching form.
        writeStatusMessage(statusMessage, null)
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(switching = true))
    }
}

private fun retryRaiseHandHonesty(
    adapter: LiveKitSfuRoomAdapter?,
    updating: State<Boolean>,
    statusMessage: MutableState<String?>,
    raiseTip: MutableState<String?>,
    raiseAllowed: Boolean,
    sfuState: MutableState<String>,
    raiseError: State<String?>,
) {
    // Checked before the error is cleared, so an update still in flight keeps its error.
    if (isHandRaiseUpdating(updating)) {
        writeStatusMessage(statusMessage, "Hand raise still updating…")
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(switching = true))
        return
    }
    adapter?.clearHandRaiseError()
    writeRaiseTip(raiseTip, null)
    performRaiseHandToggle(
        raiseAllowed = raiseAllowed,
        adapter = adapter,
        statusMessage = statusMessage,
        raiseTip = raiseTip,
        sfuState = sfuState,
        updating = updating,
        raiseError = raiseError,
    )
}

/**
 * The literals must match the messages the flip and torch paths write, character for character; a
 * reworded message would no longer be cleared on dismiss.
 */
private fun cameraTorchHonestyFailed(statusMessage: MutableState<String?>): Boolean {
    val m = readStatusMessage(statusMessage) ?: return false
    return m == "Still flipping camera…" ||
        m == "Still switching torch…" ||
        m == "Flip / Torch need a video call." ||
        m == "Join the call before flipping the camera." ||
        m == "Turn the camera on to flip." ||
        m == "Turn the camera on to use the torch." ||
        m == "Stop screen share first to flip the camera." ||
        m == "Torch isn’t available while screen sharing." ||
        m == "Resume the call before Flip / Torch." ||
        m == "Exit PiP before Flip / Torch." ||
        m == "Expand the call before Flip / Torch." ||
        m == "Flip to the rear camera to use the torch." ||
        m == "Torch not supported on this device (OEM / SDK)." ||
        m == "Couldn’t flip camera — try again." ||
        m == "Camera isn’t ready — wait until Connected."
}

private fun dismissCameraTorchHonesty(
    statusMessage: MutableState<String?>,
    flipTip: MutableState<String?>,
    pendingAction: MutableState<String?>,
) {
    // Only camera/torch messages are removed so an unrelated status stays visible; the tip and
    // pending action are always reset.
    if (cameraTorchHonestyFailed(statusMessage)) {
        writeStatusMessage(statusMessage, null)
    }
    writeFlipTip(flipTip, null)
    writePendingAction(pendingAction, null)
}

fun flipInCallCamera(
    videoEnabled: Boolean,
    sfuMode: Boolean,
    adapter: LiveKitSfuRoomAdapter?,
    pendingAction: MutableState<String?>,
    flipInProgress: MutableState<String?>,
    flipTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
    videoCallState: MutableState<Boolean>,
    callState: MutableState<String>,
    inPipState: MutableState<Boolean>,
    minimizedState: MutableState<Boolean>,
    pausedState: MutableState<Boolean>,
    screenSharingState: MutableState<Boolean>,
    cameraOnState: MutableState<Boolean>,
    webRtcSessionState: MutableState<WebRtcSession?>,
    flipPending: MutableState<Boolean>,
) {
    // Marked before any gate runs, so a rejected tap still leaves pendingAction as "flip"; on
    // success it is cleared only together with one of the five messages below.
    writePendingAction(pendingAction, "flip")
    if (readFlipInProgress(flipInProgress) != null) {
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(switching = true))
        writeStatusMessage(statusMessage, "Still flipping camera…")
        return
    }
    // Passes if either the caller's flag or the stored video-call state says video.
    if (!videoEnabled && !isVideoCall(videoCallState)) {
        writeStatusMessage(statusMessage, "Flip / Torch need a video call.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(unavailable = true))
        return
    }
    // Any state outside these three, for example "ringing" or "ended", is treated as not yet in
    // the call.
    if (readCallState(callState) !in listOf("accepted", "connected", "reconnecting")) {
        writeStatusMessage(statusMessage, "Join the call before flipping the camera.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(needCall = true))
        return
    }
    // Gates run in a fixed order and the first one that fails decides the message, so in PiP while
    // paused the user sees the PiP message.
    if (isInPip(inPipState)) {
        writeStatusMessage(statusMessage, "Exit PiP before Flip / Torch.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(pip = true))
        return
    }
    if (isMinimized(minimizedState)) {
        writeStatusMessage(statusMessage, "Expand the call before Flip / Torch.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(expand = true))
        return
    }
    if (isPaused(pausedState)) {
        writeStatusMessage(statusMessage, "Resume the call before Flip / Torch.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(paused = true))
        return
    }
    if (isScreenSharing(screenSharingState)) {
        writeStatusMessage(statusMessage, "Stop screen share first to flip the camera.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(screenShare = true))
        return
    }
    if (!isCameraOn(cameraOnState)) {
        writeStatusMessage(statusMessage, "Turn the camera on to flip.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(cameraOff = true))
        return
    }
    if (sfuMode && adapter == null) {
        writeStatusMessage(statusMessage, "Camera isn’t ready — wait until Connected.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(notReady = true))
        return
    }
    if (!sfuMode && readWebRtcSession(webRtcSessionState) == null) {
        writeStatusMessage(statusMessage, "Camera isn’t ready — wait until Connected.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(notReady = true))
        return
    }
    // Set only once every gate has passed, and cleared on both the failure and the success path;
    // the check at the top relies on this to block a second flip while one is running.
    writeFlipInProgress(flipInProgress, "flip")
    writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(switching = true))
    // A thrown exception becomes a failure instead of escaping, so flipInProgress is still reset;
    // a null adapter or session here yields null and counts as success.
    val result = runCatching {
        if (sfuMode) {
            adapter?.flipCamera()
        } else {
            readWebRtcSession(webRtcSessionState)?.flipCamera()
        }
    }
    if (result.isFailure) {
        writeStatusMessage(statusMessage, "Couldn’t flip camera — try again.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(failed = true))
        writeFlipInProgress(flipInProgress, null)
        return
    }
    // Only a successful flip clears flipPending; on failure it keeps its earlier value.
    writeFlipPending(flipPending, false)
    // A missing camera source counts as the front camera.
    writeFlipTip(
        flipTip,
        CallCameraTorchHonesty.softTip(
            frontCamera = if (sfuMode) adapter?.isUsingFrontCamera() != false else readWebRtcSession(webRtcSessionState)?.isUsingFrontCamera() != false,
            sfu = sfuMode,
            torchOn = false,
        ),
    )
    // Only camera/torch related status messages are cleared after a successful flip.
    if (
        readStatusMessage(statusMessage)?.contains("flip", ignoreCase = true) == true ||
        readStatusMessage(statusMessage)?.contains("torch", ignoreCase = true) == true ||
        readStatusMessage(statusMessage)?.contains("Torch", ignoreCase = true) == true ||
        readStatusMessage(statusMessage)?.contains("camera", ignoreCase = true) == true
    ) {
        // Narrower than the keyword test: only these five exact messages are cleared, so other
        // camera messages such as "Still flipping camera…" survive a successful flip.
        if (readStatusMessage(statusMessage) == "Flip to the rear camera to use the torch." ||
            readStatusMessage(statusMessage) == "Torch not supported on this device (OEM / SDK)." ||
            readStatusMessage(statusMessage) == "Turn the camera on to flip." ||
            readStatusMessage(statusMessage) == "Stop screen share first to flip the camera." ||
            readStatusMessage(statusMessage) == "Couldn’t flip camera — try again."
        ) {
            writeStatusMessage(statusMessage, null)
            writePendingAction(pendingAction, null)
        }
    }
    writeFlipInProgress(flipInProgress, null)
}
