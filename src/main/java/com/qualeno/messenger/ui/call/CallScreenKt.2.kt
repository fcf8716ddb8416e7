package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallCaptionsHonesty
import com.qualeno.messenger.call.CallLiveCaptions
import com.qualeno.messenger.call.CallLocalRecording
import com.qualeno.messenger.call.CallNsQualityHonesty
import com.qualeno.messenger.call.CallRecordingHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.api.CallDto

/*
 * This file holds part of the CallScreen top-level functions: the captions and
 * recording honesty checks, their soft tips, and the recording and noise
 * suppression toggles.
 */
private fun captionsHonestyFailed(
    statusMessage: MutableState<String?>,
    captionsError: State<String?>,
): Boolean =
    captionsError(captionsError) != null ||
        statusMessage(statusMessage) in
        setOf(
            "Live captions aren’t available on this device.",
            "Captions still starting…",
            "Still stopping captions…",
            "Exit PiP before enabling captions.",
            "Expand the call before enabling captions.",
            "Resume the call before enabling captions.",
            "Join the call before enabling captions.",
            "Stop recording first — captions may conflict with mic capture on this OEM.",
        )

/**
 * Any status not listed, including null, maps to the engine-error tip, so the texts must match the
 * ones callers set exactly.
 */
private fun captionsSoftHintForError(statusMessage: MutableState<String?>): String? =
    when (statusMessage(statusMessage)) {
        "Expand the call before enabling captions." ->
            CallCaptionsHonesty.softTip(blockedGroupCap = true)
        "Resume the call before enabling captions." ->
            CallCaptionsHonesty.softTip(blockedPaused = true)
        "Stop recording first — captions may conflict with mic capture on this OEM." ->
            CallCaptionsHonesty.softTip(blockedRecording = true)
        "Exit PiP before enabling captions." ->
            CallCaptionsHonesty.softTip(blockedPip = true)
        "Live captions aren’t available on this device." ->
            CallCaptionsHonesty.softTip(unsupported = true)
        "Still stopping captions…" ->
            CallCaptionsHonesty.softTip(stopping = true)
        "Captions still starting…" ->
            CallCaptionsHonesty.softTip(starting = true)
        "Join the call before enabling captions." ->
            CallCaptionsHonesty.softTip(blockedNotJoined = true)
        else -> CallCaptionsHonesty.softTip(engineError = true)
    }

private fun dismissCaptionsHonesty(
    liveCaptions: CallLiveCaptions,
    statusMessage: MutableState<String?>,
    captionsError: State<String?>,
) {
    liveCaptions.clearError()
    // The status is cleared only when it is one of the captions messages or a captions error
    // exists; other statuses stay.
    if (captionsHonestyFailed(statusMessage, captionsError)) {
        statusMessage.value = null
    }
}

/**
 * These texts must match exactly the ones set in requestOrToggleRecording and
 * confirmStartRecording.
 */
private fun recordingHonestyFailed(
    statusMessage: MutableState<String?>,
    recordingError: State<String?>,
): Boolean =
    recordingError(recordingError) != null ||
        statusMessage(statusMessage) in
        setOf(
            "Recording still updating…",
            "Exit PiP before starting a recording.",
            "Expand the call before starting a recording.",
            "Resume the call before starting a recording.",
            "Join the call before recording.",
            "Stop captions first — mic capture may conflict with recording on this OEM.",
            "Couldn’t start local recording.",
            "Recording too short or empty — nothing saved.",
            "No recording in progress.",
        )

private fun dismissRecordingHonesty(
    callRecording: CallLocalRecording,
    recordingSoftTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
    recordingError: State<String?>,
) {
    callRecording.clearError()
    callRecording.clearInfo()
    // The soft tip is always cleared, while the status is cleared only when it belongs to
    // recording.
    recordingSoftTip.value = null
    if (recordingHonestyFailed(statusMessage, recordingError) ||
        statusMessage(statusMessage) == "Recording still updating…" ||
        statusMessage(statusMessage) == "Exit PiP before starting a recording." ||
        statusMessage(statusMessage) == "Expand the call before starting a recording." ||
        statusMessage(statusMessage) == "Resume the call before starting a recording." ||
        statusMessage(statusMessage) == "Join the call before recording." ||
        statusMessage(statusMessage) ==
        "Stop captions first — mic capture may conflict with recording on this OEM." ||
        statusMessage(statusMessage) == "Couldn’t start local recording." ||
        statusMessage(statusMessage) == "Recording too short or empty — nothing saved." ||
        statusMessage(statusMessage) == "No recording in progress."
    ) {
        statusMessage.value = null
    }
}

private fun requestOrToggleRecording(
    callRecording: CallLocalRecording,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    recordingUpdating: State<Boolean>,
    statusMessage: MutableState<String?>,
    recordingSoftTip: MutableState<String?>,
    recordingActive: State<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    recordingError: State<String?>,
    inPip: MutableState<Boolean>,
    callCollapsed: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    currentCallStatus: MutableState<String?>,
    captionsActive: State<Boolean>,
    showRecordingConfirm: MutableState<Boolean>,
) {
    // While an update is in flight, every request is refused, including a stop, and the same text
    // is one that dismissRecordingHonesty clears.
    if (isRecordingUpdating(recordingUpdating)) {
        statusMessage.value = "Recording still updating…"
        recordingSoftTip.value =
            CallRecordingHonesty.softTip(blockedUpdating = true)
        return
    }
    when {
        // Stopping is checked before the PiP, collapsed, paused and joined guards, so an active
        // recording can always be stopped from any of those states.
        isRecordingActive(recordingActive) -> {
            recordingSoftTip.value = "Rec…"
            // A null path means nothing was kept; the engine error, if any, is shown, otherwise
            // the empty-stop tip.
            val path = callRecording.stop(deleteFile = true)
            // Both the peer session and the SFU adapter are told, and either may be absent.
            webRtcSession(webRtcSession)?.onCallRecordingToggled(active = false)
            sfuAdapter?.onCallRecordingToggled(active = false)
            if (path == null) {
                val err = recordingError(recordingError)
                if (err != null) {
                    statusMessage.value = err
                    recordingSoftTip.value = CallRecordingHonesty.softErrorTip(err)
                } else {
                    recordingSoftTip.value = CallRecordingHonesty.softTip(stoppedEmpty = true)
                }
            } else {
                // Only a status mentioning "record" (any case) is cleared, so unrelated messages
                // survive a successful stop.
                if (statusMessage(statusMessage)?.contains("record", ignoreCase = true) == true) {
                    statusMessage.value = null
                }
                recordingSoftTip.value = CallRecordingHonesty.softTip(stoppedSaved = true)
            }
        }
        isInPip(inPip) -> {
            statusMessage.value = "Exit PiP before starting a recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(blockedPip = true)
        }
        isCallCollapsed(callCollapsed) -> {
            statusMessage.value = "Expand the call before starting a recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(blockedGroupCap = true)
        }
        isCallPaused(callPaused) -> {
            statusMessage.value = "Resume the call before starting a recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(blockedPaused = true)
        }
        // Only "accepted", "connected" and "reconnecting" count as joined; a null or any other
        // status blocks starting a recording.
        !(callStatus(currentCallStatus) in listOf("accepted", "connected", "reconnecting")) -> {
            statusMessage.value = "Join the call before recording."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(blockedNotJoined = true)
        }
        // Captions and recording block each other, since both capture the mic.
        isCaptionsActive(captionsActive) -> {
            statusMessage.value = "Stop captions first — mic capture may conflict with recording on this OEM."
            recordingSoftTip.value =
                CallRecordingHonesty.softTip(blockedCaptions = true)
        }
        else -> {
            // Passing every guard only opens the confirm dialog; confirmStartRecording does the
            // actual start.
            showRecordingConfirm.value = true
        }
    }
}

private fun confirmStartRecording(
    callRecording: CallLocalRecording,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    showRecordingConfirm: MutableState<Boolean>,
    recordingSoftTip: MutableState<String?>,
    webRtcSession: MutableState<WebRtcSession?>,
    recordingError: State<String?>,
    statusMessage: MutableState<String?>,
) {
    // The dialog closes first, whatever start() returns.
    showRecordingConfirm.value = false
    callRecording.clearError()
    callRecording.clearInfo()
    // This tip stands only until start() returns and is replaced on both outcomes.
    recordingSoftTip.value = "Recording still updating…"
    val started = callRecording.start()
    // Peers receive the real outcome, so a failed start reports inactive.
    webRtcSession(webRtcSession)?.onCallRecordingToggled(active = started)
    sfuAdapter?.onCallRecordingToggled(active = started)
    if (!started) {
        val err = recordingError(recordingError)
        // The fallback text is in recordingHonestyFailed's set, so dismissing clears it.
        statusMessage.value = err ?: "Couldn’t start local recording."
        recordingSoftTip.value = CallRecordingHonesty.softErrorTip(statusMessage(statusMessage))
    } else {
        // Same rule as on stop: only a status mentioning "record" is cleared.
        if (statusMessage(statusMessage)?.contains("record", ignoreCase = true) == true) {
            statusMessage.value = null
        }
        recordingSoftTip.value = CallRecordingHonesty.recordSoftTip(active = true)
    }
}

private fun retryRecordingHonesty(
    callRecording: CallLocalRecording,
    sfuAdapter: LiveKitSfuRoomAdapter?,
    recordingUpdating: State<Boolean>,
    statusMessage: MutableState<String?>,
    recordingSoftTip: MutableState<String?>,
    recordingActive: State<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    recordingError: State<String?>,
    inPip: MutableState<Boolean>,
    callCollapsed: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    currentCallStatus: MutableState<String?>,
    captionsActive: State<Boolean>,
    showRecordingConfirm: MutableState<Boolean>,
) {
    // A retry reruns the full toggle with all guards, so if a recording is active it stops it.
    requestOrToggleRecording(
        callRecording = callRecording,
        sfuAdapter = sfuAdapter,
        recordingUpdating = recordingUpdating,
        statusMessage = statusMessage,
        recordingSoftTip = recordingSoftTip,
        recordingActive = recordingActive,
        webRtcSession = webRtcSession,
        recordingError = recordingError,
        inPip = inPip,
        callCollapsed = callCollapsed,
        callPaused = callPaused,
        currentCallStatus = currentCallStatus,
        captionsActive = captionsActive,
        showRecordingConfirm = showRecordingConfirm,
    )
}

private fun toggleNoiseSuppression(
    sfuAdapter: LiveKitSfuRoomAdapter?,
    appRoomDefaultMode: String?,
    noiseSuppressionUpdating: MutableState<Boolean>,
    statusMessage: MutableState<String?>,
    noiseSuppressionSoftTip: MutableState<String?>,
    inPip: MutableState<Boolean>,
    callCollapsed: MutableState<Boolean>,
    callPaused: MutableState<Boolean>,
    currentCallStatus: MutableState<String?>,
    recordingActive: State<Boolean>,
    captionsActive: State<Boolean>,
    screenSharing: MutableState<Boolean>,
    noiseSuppressionOn: MutableState<Boolean>,
    activeCall: MutableState<CallDto?>,
    noisePreferenceSaved: MutableState<Boolean?>,
    webRtcSession: MutableState<WebRtcSession?>,
) {
    // The updating guard returns before any other check, so a second tap never starts a parallel
    // apply.
    if (isNoiseUpdating(noiseSuppressionUpdating)) {
        statusMessage.value = "Noise settings still updating…"
        noiseSuppressionSoftTip.value =
            CallNsQualityHonesty.softNsTip(blockedUpdating = true)
        return
    }
    when {
        isInPip(inPip) -> {
            statusMessage.value = "Exit PiP before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedPip = true)
        }
        isCallCollapsed(callCollapsed) -> {
            statusMessage.value = "Expand the call before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedGroupCap = true)
        }
        isCallPaused(callPaused) -> {
            statusMessage.value = "Resume the call before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedPaused = true)
        }
        // Same joined rule as recording: a null or unknown status blocks the change.
        !(callStatus(currentCallStatus) in listOf("accepted", "connected", "reconnecting")) -> {
            statusMessage.value = "Join the call before changing noise suppression."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedNotJoined = true)
        }
        isRecordingActive(recordingActive) -> {
            statusMessage.value =
                "Stop recording first — rebuilding the mic track may interrupt the local recording."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedRecording = true)
        }
        isCaptionsActive(captionsActive) -> {
            statusMessage.value =
                "Stop captions first — mic rebuild may conflict with recognition on this OEM."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedCaptions = true)
        }
        // Screen sharing blocks only the noise toggle, not recording or captions.
        isScreenSharing(screenSharing) -> {
            statusMessage.value =
                "Stop screen share first — audio track rebuild is safer afterward."
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedScreenShare = true)
        }
        else -> {
            // The target is the inverse of the current state; noiseSuppressionOn changes only
            // after a successful apply.
            val nextNs = !noiseSuppressionOn(noiseSuppressionOn)
            // The flag is raised before the mode branch and lowered on every exit below, including
            // the early return when no session exists.
            noiseSuppressionUpdating.value = true
            noiseSuppressionSoftTip.value =
                CallNsQualityHonesty.softNsTip(blockedUpdating = true)
            sfuAdapter?.clearNoiseSuppressionInfo()
            // The call's own roomMode wins over the app default; if both are null the peer-to-peer
            // branch runs.
            val effectiveMode = currentCall(activeCall)?.roomMode ?: appRoomDefaultMode
            if (effectiveMode == "sfu") {
                // A null adapter yields false here, so it takes the rejected path rather than
                // being skipped.
                val ok = sfuAdapter?.setNoiseSuppressionPreferred(nextNs) == true
                noiseSuppressionUpdating.value = false
                if (ok) {
                    noiseSuppressionOn.value = nextNs
                    // The saved preference follows the applied value in both modes; only the
                    // preferenceSaved flag on the tip differs (true for SFU, false for
                    // peer-to-peer).
                    noisePreferenceSaved.value = nextNs
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(preferenceSaved = true, savedNsOn = nextNs)
                    if (statusMessage(statusMessage)?.contains("noise", ignoreCase = true) == true ||
                        statusMessage(statusMessage)?.contains("Noise", ignoreCase = true) == true
                    ) {
                        statusMessage.value = null
                    }
                } else {
                    statusMessage.value = "Couldn’t update noise preference for this group call."
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(rejected = true, preferenceSaved = true)
                }
            } else {
                val session = webRtcSession(webRtcSession)
                if (session == null) {
                    // The flag is lowered before this early return so the toggle does not stay
                    // locked.
                    noiseSuppressionUpdating.value = false
                    statusMessage.value = "Call audio isn’t ready yet — try again in a moment."
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(unavailable = true)
                    return
                }
                // Echo cancellation and noise suppression are always set together to the same
                // value.
                val ok =
                    session.setAudioProcessing(
                        echoCancellation = nextNs,
                        noiseSuppression = nextNs,
                    )
                noiseSuppressionUpdating.value = false
                if (ok) {
                    noiseSuppressionOn.value = nextNs
                    noisePreferenceSaved.value = nextNs
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(preferenceSaved = false, savedNsOn = nextNs)
                    if (statusMessage(statusMessage)?.contains("noise", ignoreCase = true) == true ||
                        statusMessage(statusMessage)?.contains("Noise", ignoreCase = true) == true
                    ) {
                        statusMessage.value = null
                    }
                } else {
                    statusMessage.value =
                        "Couldn’t rebuild mic with noise settings — OEM may block mid-call."
                    noiseSuppressionSoftTip.value =
                        CallNsQualityHonesty.softNsTip(rejected = true, preferenceSaved = false)
                }
            }
        }
    }

}
