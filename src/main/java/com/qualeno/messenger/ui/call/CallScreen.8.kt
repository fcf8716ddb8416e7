package com.qualeno.messenger.ui.call

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallIceReconnectHonesty
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.CallVideoBgPauseHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Restarts media after a network change or a user tap: a full SFU rejoin when useSfu is set,
 * otherwise an ICE restart on the current peer session. Every guard that returns before
 * reconnectBusy is set leaves it unchanged.
 */
private fun triggerNetworkReconnect(
    useSfu: Boolean,
    callStatus: MutableState<String>,
    reconnectHint: MutableState<String>,
    firstConnectedAt: MutableLongState,
    iceState: MutableState<String>,
    recoveryPending: MutableState<Boolean>,
    reconnectBusy: MutableState<Boolean>,
    lastReconnectAt: MutableLongState,
    autoWindowStart: MutableLongState,
    autoAttempts: MutableIntState,
    autoPaused: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    callDto: MutableState<CallDto?>,
    permissionsReady: MutableState<Boolean>,
    sfuConnectRequested: MutableState<Boolean>,
    repository: CallRepository,
    mediaMode: String,
    sfuAdapter: SfuRoomAdapter,
    sfuState: MutableState<String>,
    scope: CoroutineScope,
    session: MutableState<WebRtcSession?>,
    isCaller: Boolean,
    softIceSnap: MutableState<CallQualitySnapshot?>,
    reason: String,
    manual: Boolean,
) {
    if (readCallStatus(callStatus) !in listOf("accepted", "connected", "reconnecting")) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(callNotActive = true))
        return
    }
    // Automatic restarts wait until the call has connected once, unless ICE already reports
    // FAILED. A manual tap skips this check.
    if (!manual && readFirstConnectedAt(firstConnectedAt) == 0L && readIceState(iceState) != "FAILED") {
        Log.i("CallScreen", "skip auto ICE restart before first connect ice=${readIceState(iceState)} reason=$reason")
        return
    }
    if (readRecoveryPending(recoveryPending)) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(recoveryScreen = true))
        return
    }
    if (readReconnectBusy(reconnectBusy)) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(busy = true))
        return
    }
    val now = System.currentTimeMillis()
    // Automatic triggers within 2.5 s of the last restart are dropped, while manual ones always
    // pass. Example: last restart at 10_000 and now 11_500 gives 1_500 < 2_500, so it is skipped.
    if (!manual && now - readLastReconnectAt(lastReconnectAt) < 2_500L) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(cooldown = true))
        return
    }
    // Automatic restarts are limited to 3 per 45 s window; a manual reconnect resets the window.
    if (!manual) {
        // A start of 0 means no window is open yet. Once 45 s have passed, the counter and the
        // pause flag reset together.
        if (readAutoWindowStart(autoWindowStart) == 0L || now - readAutoWindowStart(autoWindowStart) > 45_000L) {
            writeAutoWindowStart(autoWindowStart, now)
            writeAutoAttempts(autoAttempts, 0)
            writeAutoPaused(autoPaused, false)
        }
        // The fourth automatic attempt inside a window sets autoPaused, and it stays set until the
        // window expires or a manual reconnect runs.
        if (readAutoPaused(autoPaused) || readAutoAttempts(autoAttempts) >= 3) {
            writeAutoPaused(autoPaused, true)
            writeReconnectHint(reconnectHint, "Network unstable — tap Reconnect (auto restart paused)")
            Log.w("CallScreen", "CALLFIX C-T15 auto ICE paused reason=$reason")
            return
        }
        writeAutoAttempts(autoAttempts, readAutoAttempts(autoAttempts) + 1)
    } else {
        writeAutoPaused(autoPaused, false)
        writeAutoAttempts(autoAttempts, 0)
        writeAutoWindowStart(autoWindowStart, now)
    }
    // The timestamp and busy flag are set before anything is launched, so a trigger arriving
    // meanwhile hits the busy or cooldown guard.
    writeLastReconnectAt(lastReconnectAt, now)
    writeReconnectBusy(reconnectBusy, true)
    writeCallStatus(callStatus, "reconnecting")
    writeReconnectHint(reconnectHint, CallIceReconnectHonesty.networkChangedBanner(reason))
    // Only an error about a network change is cleared here; any other error stays visible.
    if (readErrorMessage(errorMessage)?.contains("Network changed", ignoreCase = true) == true) {
        writeErrorMessage(errorMessage, null)
    }
    if (useSfu) {
        // Without a CallDto there is nothing to rejoin, so busy is cleared again because it was
        // set above.
        val dto = readCallDto(callDto) ?: run {
            writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(noSession = true))
            writeReconnectBusy(reconnectBusy, false)
            return
        }
        safeCallLaunch(scope) {
            // Rejoining waits for microphone permission and sets sfuConnectRequested instead of
            // connecting.
            if (!readPermissionsReady(permissionsReady)) {
                writeReconnectHint(reconnectHint, "Allow microphone to rejoin group call")
                writeReconnectBusy(reconnectBusy, false)
                writeSfuConnectRequested(sfuConnectRequested, true)
                return@safeCallLaunch
            }
            writeReconnectHint(reconnectHint, "Reconnecting…")
            // A failed connect marks sfuState "failed" and reports the error unless it is scope
            // noise. Busy is cleared in both cases.
            runCatching {
                connectSfu(repository, dto, mediaMode, sfuAdapter) { writeSfuState(sfuState, it) }
            }.onFailure { e ->
                if (!isComposeScopeNoise(e.message)) writeErrorMessage(errorMessage, humanCallError(e.message))
                writeSfuState(sfuState, "failed")
            }
            writeReconnectBusy(reconnectBusy, false)
        }
    } else {
        if (readSession(session) == null) {
            writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(noSession = true))
            writeReconnectBusy(reconnectBusy, false)
            return
        }
        safeCallLaunch(scope) {
            // The session is read again after the delay, so a session cleared meanwhile turns the
            // restart into a no-op through ?.
            delay(350L)
            writeReconnectHint(reconnectHint, CallIceReconnectHonesty.iceRestartHint(readSoftIceSnapshot(softIceSnap)?.icePathLabel(readIceState(iceState)) ?: readIceState(iceState)))
            Log.i("CallIce", "CALLFIX C-T15 restartIce manual=$manual reason=$reason path=${readSoftIceSnapshot(softIceSnap)?.icePathLabel(readIceState(iceState)) ?: readIceState(iceState)}")
            readSession(session)?.restartIce(isCaller)
            writeReconnectBusy(reconnectBusy, false)
        }
    }
}

private fun readBgPauseAction(state: MutableState<String?>): String? = state.value

/**
 * A null notice is never actionable. Otherwise the match is a case-insensitive phrase check on the
 * current text.
 */
private fun bgPauseHonestyActionable(state: MutableState<String?>): Boolean {
  val n = readBgPauseHonesty(state) ?: return false
  return n.contains("skipped", ignoreCase = true) ||
    n.contains("video calls only", ignoreCase = true) ||
    n.contains("Join the call", ignoreCase = true) ||
    n.contains("already off", ignoreCase = true) ||
    n.contains("Couldn’t", ignoreCase = true) ||
    n.contains("Couldn't", ignoreCase = true) ||
    n == "Join the call before background camera pause applies." ||
    n == "Camera was already off — nothing to pause in background."
}

/**
 * The message and its action are cleared together so neither lingers without the other.
 */
private fun dismissBgPauseHonesty(state: MutableState<String?>, stateAction: MutableState<String?>) {
  writeBgPauseHonesty(state, null)
  writeBgPauseAction(stateAction, null)
}

private fun pauseCameraForBackground(
    callStatus: State<String>,
    isVideoCall: Boolean,
    cameraBusy: State<Boolean>,
    isScreenShare: State<Boolean>,
    isAudioOnly: State<Boolean>,
    cameraOn: State<Boolean>,
    context: Context,
    cameraMuted: State<Boolean>,
    useLiveKit: State<Boolean>,
    liveKitAdapter: State<LiveKitSfuRoomAdapter?>,
    session: State<WebRtcSession?>,
    bgPauseAction: MutableState<String?>,
    bgPauseHonesty: MutableState<String?>,
    bgPauseInFlight: MutableState<Boolean>,
    cameraOffForBg: MutableState<Boolean>,
    cameraPausedByBg: MutableState<Boolean>,
) {
    // The action is recorded as "pause" before any guard. Only a completed pause moves it on to
    // "resume".
    writeBgPauseAction(bgPauseAction, "pause")
    if (callStatus.value !in listOf("accepted", "connected", "reconnecting")) return
    if (!isVideoCall) return
    if (cameraBusy.value) return
    if (isScreenShare.value) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(screenShareKept = true))
        return
    }
    if (isAudioOnly.value) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(audioOnlySkip = true))
        return
    }
    if (!cameraOn.value) return
    val activity = context as? Activity
    val inPip = activity?.isInPictureInPictureMode == true
    // The camera stays on while muted or in picture-in-picture. A context that is not an Activity
    // counts as not in PiP.
    if (cameraMuted.value || inPip) return
    writeBgPauseInFlight(bgPauseInFlight, true)
    writeCameraOffForBg(cameraOffForBg, true)
    writeCameraPausedByBg(cameraPausedByBg, false)
    // The target is the LiveKit adapter or the peer session. When that target is null, nothing is
    // disabled, yet the notice below still reports a pause.
    if (useLiveKit.value) liveKitAdapter.value?.setCameraEnabled(false) else session.value?.setCameraEnabled(false)
    writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(paused = true))
    writeBgPauseInFlight(bgPauseInFlight, false)
    writeBgPauseAction(bgPauseAction, "resume")
}

private fun resumeCameraFromBackground(
    cameraPausedByBg: State<Boolean>,
    isVideoCall: Boolean,
    cameraBusy: State<Boolean>,
    isScreenShare: State<Boolean>,
    isAudioOnly: State<Boolean>,
    callStatus: State<String>,
    useLiveKit: State<Boolean>,
    liveKitAdapter: State<LiveKitSfuRoomAdapter?>,
    session: State<WebRtcSession?>,
    bgPauseAction: MutableState<String?>,
    bgPauseInFlight: MutableState<Boolean>,
    cameraOffForBg: MutableState<Boolean>,
    bgPauseHonesty: MutableState<String?>,
) {
    // The action becomes "resume" up front. Nothing else changes unless cameraPausedByBg is set.
    writeBgPauseAction(bgPauseAction, "resume")
    if (!cameraPausedByBg.value) return
    writeBgPauseInFlight(bgPauseInFlight, true)
    writeCameraOffForBg(cameraOffForBg, false)
    if (!isVideoCall || !cameraBusy.value || isScreenShare.value || isAudioOnly.value) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip())
        writeBgPauseInFlight(bgPauseInFlight, false)
        writeBgPauseAction(bgPauseAction, null)
        return
    }
    // Outside an active call status the camera is not re-enabled, and bgPauseAction keeps
    // "resume".
    if (callStatus.value !in listOf("accepted", "connected", "reconnecting")) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(resumeTerminal = true))
        writeBgPauseInFlight(bgPauseInFlight, false)
        return
    }
    if (useLiveKit.value) liveKitAdapter.value?.setCameraEnabled(true) else session.value?.setCameraEnabled(true)
    writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip())
    writeBgPauseInFlight(bgPauseInFlight, false)
    writeBgPauseAction(bgPauseAction, null)
}
