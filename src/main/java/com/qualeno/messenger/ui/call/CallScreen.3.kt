package com.qualeno.messenger.ui.call

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.ActiveCallPip
import com.qualeno.messenger.call.CallAdaptiveBitrateHonesty
import com.qualeno.messenger.call.CallCameraTorchHonesty
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.CallStatsHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession

private fun toggleInCallTorch(
    videoCall: Boolean,
    isSfu: Boolean,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    pendingAction: MutableState<String?>,
    switchingTarget: MutableState<String?>,
    torchTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
    videoCallActive: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    screenSharing: MutableState<Boolean>,
    cameraOn: MutableState<Boolean>,
    torchOn: MutableState<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
) {
    // The pending action is recorded before any guard so that a retry repeats the torch even when
    // this call stops at a guard below.
    pendingAction.value = "torch"
    // A switch already in flight is rejected without touching torch state or the switching target.
    if (switchingTarget.value != null) {
        torchTip.value = CallCameraTorchHonesty.softTip(
            switchingTarget = true,
        )
        statusMessage.value = "Still switching torch…"
        return
    }
    if (!videoCall && !videoCallActive.value) {
        statusMessage.value = "Flip / Torch need a video call."
        torchTip.value = CallCameraTorchHonesty.softTip(audioCall = true)
        return
    }
    if (callPaused.value) {
        statusMessage.value = "Resume the call before Flip / Torch."
        torchTip.value = CallCameraTorchHonesty.softTip(pip = true)
        return
    }
    if (screenSharing.value) {
        statusMessage.value = "Torch isn’t available while screen sharing."
        torchTip.value = CallCameraTorchHonesty.softTip(screenSharing = true)
        return
    }
    if (!cameraOn.value) {
        statusMessage.value = "Turn the camera on to use the torch."
        torchTip.value = CallCameraTorchHonesty.softTip(cameraOff = true)
        return
    }

    // The wanted state is taken from the current flag, but the flag itself changes only once the
    // device accepts the change.
    val wantOn = !torchOn.value
    switchingTarget.value = "torch"
    torchTip.value = CallCameraTorchHonesty.softTip(switchingTarget = true)
    // A thrown exception, a missing adapter or a missing session all count as not applied.
    val applied = runCatching {
        if (isSfu) {
            sfuAdapter?.setTorch(wantOn) == true
        } else {
            webRtcSession.value?.setTorch(wantOn) == true
        }
    }.getOrDefault(false)
    if (applied) {
        torchOn.value = wantOn
        torchTip.value = CallCameraTorchHonesty.softTip(
            frontCamera = false,
            partialOem = isSfu,
            torchOn = wantOn,
        )
        // Only a torch message or the earlier "Flip to the rear" hint is cleared; any other status
        // line and its pending action stay as they are.
        if (statusMessage.value?.contains("torch", ignoreCase = true) == true ||
            statusMessage.value?.contains("Torch", ignoreCase = true) == true
        ) {
            statusMessage.value = null
            pendingAction.value = null
        } else if (statusMessage.value?.contains("Flip to the rear", ignoreCase = true) == true) {
            statusMessage.value = null
            pendingAction.value = null
        }
    } else {
        // A failed switch-on leaves the pending action at "torch", so a retry runs the torch
        // again.
        if (wantOn) {
            // A missing adapter or session counts as the front camera.
            val frontCamera = if (isSfu) {
                sfuAdapter?.isUsingFrontCamera != false
            } else {
                webRtcSession.value?.isUsingFrontCamera != false
            }
            statusMessage.value = if (frontCamera) {
                "Flip to the rear camera to use the torch."
            } else {
                "Torch not supported on this device (OEM / SDK)."
            }
            torchTip.value = CallCameraTorchHonesty.softTip(
                sdkTooOld = !frontCamera,
                frontCamera = frontCamera,
                torchFailed = true,
            )
        } else {
            // A failed switch-off still marks the torch off here and ends the pending action.
            torchOn.value = false
            torchTip.value = CallCameraTorchHonesty.softPartial()
            pendingAction.value = null
        }
    }
    // The target is cleared on every path that set it; the early returns above never set it.
    switchingTarget.value = null
}

// Repeats the last torch or camera flip request.
private fun retryCameraTorchHonesty(
    pendingAction: MutableState<String?>,
    videoCall: Boolean,
    isSfu: Boolean,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    switchingTarget: MutableState<String?>,
    torchTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
    videoCallActive: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    screenSharing: MutableState<Boolean>,
    cameraOn: MutableState<Boolean>,
    torchOn: MutableState<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    modeTip: MutableState<String?>,
    usingFrontCamera: MutableState<Boolean>,
    cameraFlipInProgress: MutableState<Boolean>,
) {
    // Any other pending value, null included, retries the camera flip.
    if (pendingAction.value == "torch") {
        toggleInCallTorch(
            videoCall = videoCall,
            isSfu = isSfu,
            sfuAdapter = sfuAdapter,
            pendingAction = pendingAction,
            switchingTarget = switchingTarget,
            torchTip = torchTip,
            statusMessage = statusMessage,
            videoCallActive = videoCallActive,
            callPaused = callPaused,
            screenSharing = screenSharing,
            cameraOn = cameraOn,
            torchOn = torchOn,
            webRtcSession = webRtcSession,
        )
    } else {
        flipInCallCamera(
            videoCall = videoCall,
            isSfu = isSfu,
            sfuAdapter = sfuAdapter,
            pendingAction = pendingAction,
            switchingTarget = switchingTarget,
            torchTip = torchTip,
            statusMessage = statusMessage,
            videoCallActive = videoCallActive,
            modeTip = modeTip,
            usingFrontCamera = usingFrontCamera,
            cameraFlipInProgress = cameraFlipInProgress,
            callPaused = callPaused,
            screenSharing = screenSharing,
            cameraOn = cameraOn,
            webRtcSession = webRtcSession,
            torchOn = torchOn,
        )
    }
}

private fun canMinimizeCall(callState: MutableState<String?>): Boolean {
    // A null call state never allows minimizing; only the three live states do.
    val status = callState.value ?: return false
    return status in setOf("accepted", "connected", "reconnecting")
}

private fun dismissQualityBadgeHonesty(
    badgeError: MutableState<Boolean>,
    qualityBadgeShown: MutableState<Boolean>,
) {
    badgeError.value = false
    qualityBadgeShown.value = false
}

private fun dismissAdaptHonesty(
    adaptTip: MutableState<String?>,
    adaptShown: MutableState<Boolean>,
    adaptBlocked: MutableState<Boolean>,
) {
    adaptTip.value = null
    adaptShown.value = false
    adaptBlocked.value = false
}

private fun dismissStatsHonesty(
    statsTip: MutableState<String?>,
    statsInProgress: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
) {
    statsTip.value = null
    statsInProgress.value = false
    // Only stats messages are cleared: any text containing "Stats" in any case, plus "Still
    // collecting…". Other status messages stay.
    if (statusMessage.value == "Exit PiP before viewing Stats" ||
        statusMessage.value == "Expand the call before viewing Stats" ||
        statusMessage.value == "Resume the call before viewing Stats" ||
        statusMessage.value == "Join the call before opening Stats" ||
        statusMessage.value == "Stats error — retry toggle or wait for media" ||
        statusMessage.value == "Still collecting…" ||
        statusMessage.value?.contains("Stats", ignoreCase = true) == true
    ) {
        statusMessage.value = null
    }
}

private fun toggleCallStats(
    statsInProgress: MutableState<Boolean>,
    statsTip: MutableState<String?>,
    inPip: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    minimized: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    callState: MutableState<String?>,
    statsActive: MutableState<Boolean>,
    qualitySnapshot: MutableState<CallQualitySnapshot?>,
) {
    // Guards run in a fixed order (busy, PiP, minimized, paused, not live), so only the first
    // blocking reason is shown.
    if (statsInProgress.value) {
        statsTip.value = CallStatsHonesty.softTip(requestInProgress = true)
        return
    }
    if (inPip.value) {
        statusMessage.value = "Exit PiP before viewing Stats"
        statsTip.value = CallStatsHonesty.softTip(inPip = true)
        return
    }
    if (minimized.value) {
        statusMessage.value = "Expand the call before viewing Stats"
        statsTip.value = CallStatsHonesty.softTip(minimized = true)
        return
    }
    if (callPaused.value) {
        statusMessage.value = "Resume the call before viewing Stats"
        statsTip.value = CallStatsHonesty.softTip(paused = true)
        return
    }
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        statusMessage.value = "Join the call before opening Stats"
        statsTip.value = CallStatsHonesty.softTip(idle = true)
        return
    }
    // The busy flag is set and cleared within this call, on both the hide and show paths.
    statsInProgress.value = true
    // A second toggle while stats are active hides them and drops the snapshot.
    if (statsActive.value) {
        statsActive.value = false
        qualitySnapshot.value = null
        statsTip.value = CallStatsHonesty.softTip(hidden = true)
        statsInProgress.value = false
        return
    }
    statsActive.value = true
    // The old snapshot is dropped, so the first values shown come from a fresh collection.
    qualitySnapshot.value = null
    statsTip.value = CallStatsHonesty.softTip(collecting = true)
    statsInProgress.value = false
}

private fun retryStatsHonesty(
    statsInProgress: MutableState<Boolean>,
    statsTip: MutableState<String?>,
    inPip: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    minimized: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    callState: MutableState<String?>,
    statsActive: MutableState<Boolean>,
    qualitySnapshot: MutableState<CallQualitySnapshot?>,
    previousSnapshot: MutableState<CallQualitySnapshot?>,
    qualityRetryCount: MutableState<Int>,
    adaptRetryCount: MutableState<Int>,
) {
    if (statsInProgress.value) {
        statsTip.value = CallStatsHonesty.softTip(requestInProgress = true)
        return
    }
    if (inPip.value) {
        statsTip.value = CallStatsHonesty.softTip(inPip = true)
        statusMessage.value = "Exit PiP before viewing Stats"
        return
    }
    if (minimized.value) {
        statsTip.value = CallStatsHonesty.softTip(minimized = true)
        statusMessage.value = "Expand the call before viewing Stats"
        return
    }
    if (callPaused.value) {
        statsTip.value = CallStatsHonesty.softTip(paused = true)
        statusMessage.value = "Resume the call before viewing Stats"
        return
    }
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        statsTip.value = CallStatsHonesty.softTip(idle = true)
        statusMessage.value = "Join the call before opening Stats"
        return
    }
    // Unlike the toggle, a retry always turns stats on and also drops the previous snapshot.
    statsInProgress.value = true
    statsActive.value = true
    qualitySnapshot.value = null
    previousSnapshot.value = null
    statsTip.value = CallStatsHonesty.softTip(collecting = true)
    // Both retry counters go up, so anything that watches either one sees a new value.
    qualityRetryCount.value += 1
    adaptRetryCount.value += 1
    statsInProgress.value = false
}

private fun retryQualityBadgeHonesty(
    qualityBadgeShown: MutableState<Boolean>,
    callState: MutableState<String?>,
    badgeError: MutableState<Boolean>,
    qualityBadge: MutableState<CallNetworkQualityBadge>,
    qualitySnapshot: MutableState<CallQualitySnapshot?>,
    previousSnapshot: MutableState<CallQualitySnapshot?>,
    qualityRetryCount: MutableState<Int>,
) {
    // A badge that is already shown makes this a no-op.
    if (qualityBadgeShown.value) return
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        // Outside a live call only the error flag is set and the badge stays hidden.
        badgeError.value = true
        return
    }
    qualityBadgeShown.value = true
    badgeError.value = false
    // The badge reads UNKNOWN until a new snapshot arrives, because both snapshots are cleared
    // below.
    qualityBadge.value = CallNetworkQualityBadge.UNKNOWN
    qualitySnapshot.value = null
    previousSnapshot.value = null
    qualityRetryCount.value += 1
}

private fun retryAdaptHonesty(
    videoCall: Boolean,
    adaptShown: MutableState<Boolean>,
    adaptTip: MutableState<String?>,
    callState: MutableState<String?>,
    callPaused: MutableState<Boolean>,
    previousSnapshot: MutableState<CallQualitySnapshot?>,
    qualitySnapshot: MutableState<CallQualitySnapshot?>,
    adaptRetryCount: MutableState<Int>,
    qualityRetryCount: MutableState<Int>,
) {
    // A tip that is already shown is not collected again; only the retry tip is set.
    if (adaptShown.value) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(retryFailed = true)
        return
    }
    // Guards run in order: not live, then audio call, then paused.
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(idle = true)
        return
    }
    if (!videoCall) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(audioCall = true)
        return
    }
    if (callPaused.value) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(paused = true)
        return
    }
    adaptShown.value = true
    // The retry tip is shown on this path too, and both snapshots and both counters are reset.
    adaptTip.value = CallAdaptiveBitrateHonesty.softTip(retryFailed = true)
    previousSnapshot.value = null
    qualitySnapshot.value = null
    adaptRetryCount.value += 1
    qualityRetryCount.value += 1
}

private fun enterPip(
    context: Context,
    callState: MutableState<String?>,
    withVideo: Boolean,
    autoEnter: Boolean,
): Boolean {
    // PiP is offered only in the same live states that allow minimizing.
    val canEnter = canMinimizeCall(callState)
    if (!canEnter) return false
    // PiP needs an Activity, so any other context returns false.
    val activity = context as? Activity ?: return false
    // Exceptions from the PiP calls, such as on devices without PiP, count as not entered.
    return runCatching {
        val params = ActiveCallPip.buildParams(
            withVideo = withVideo,
            isPlaying = autoEnter,
        )
        // The params are stored on the activity before entering, so later PiP updates start from
        // the same values.
        activity.setPictureInPictureParams(params)
        activity.enterPictureInPictureMode(params)
    }.getOrDefault(false)
}

// True when the status line holds a PiP / mini player failure message.
private fun pipHonestyFailed(statusMessage: MutableState<String?>): Boolean {
    val message = statusMessage.value ?: return false
    // Exact messages are matched first; the substring checks also catch variants of the same
    // failures.
    return message == "Still switching PiP / mini player…" ||
        message == "Join the call before minimizing." ||
        message == "Can't open PiP — call window missing." ||
        message == "System PiP refused — in-app mini player (OEM Partial)." ||
        message == "Already in picture-in-picture." ||
        message.contains("PiP refused", ignoreCase = true) ||
        message.contains("Can't open PiP", ignoreCase = true) ||
        message.contains("Join the call before minimiz", ignoreCase = true) ||
        message.contains("switching PiP", ignoreCase = true)
}

private fun dismissPipHonesty(
    pipTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
) {
    // The tip is always cleared, while the status line is cleared only when it concerns PiP or
    // minimizing.
    pipTip.value = null
    // Any message containing "PiP", "mini" or "minimiz" in any case is cleared, which covers every
    // message pipHonestyFailed matches.
    if (pipHonestyFailed(statusMessage) ||
        statusMessage.value?.contains("PiP", ignoreCase = true) == true ||
        statusMessage.value?.contains("mini", ignoreCase = true) == true ||
        statusMessage.value?.contains("minimiz", ignoreCase = true) == true ||
        statusMessage.value == "Still switching PiP / mini player…" ||
        statusMessage.value == "Join the call before minimizing." ||
        statusMessage.value == "Can't open PiP — call window missing." ||
        statusMessage.value == "Already in picture-in-picture." ||
        statusMessage.value == "System PiP refused — in-app mini player (OEM Partial)."
    ) {
        statusMessage.value = null
    }
}
