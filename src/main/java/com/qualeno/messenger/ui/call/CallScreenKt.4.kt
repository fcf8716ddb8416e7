package com.qualeno.messenger.ui.call

import android.Manifest
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallForegroundService
import com.qualeno.messenger.call.CallQualityRatingStore
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.CallScreenShareHonesty
import com.qualeno.messenger.call.IncomingCallAudio
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.util.AppPermissions
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * End-of-call teardown: stops ringing, dismisses the call notification, releases the WebRTC
 * session, the SFU room and the foreground service, then (unless an earlier end is still
 * running, see [hangupInFlight]) reports metrics and restores a rating already saved for the call.
 */
internal fun transitionToEndScreen(
    endStarted: AtomicBoolean,
    ringPlayer: CallRingPlayer,
    callId: String?,
    scope: CoroutineScope,
    endedFlag: MutableState<Boolean>,
    iceStateText: MutableState<String>,
    callState: MutableState<CallDto?>,
    context: Context,
    session: MutableState<WebRtcSession?>,
    sfu: SfuRoomAdapter,
    mediaLive: MutableState<Boolean>,
    connectedAtMs: MutableLongState,
    roomModeAtMediaAlive: MutableLongState,
    callStatusText: MutableState<String>,
    hangupInFlight: MutableState<Boolean>,
    callRepository: CallRepository,
    dispatchedMediaMode: String?,
    dispatchedRoomMode: String?,
    metricsSubmitted: MutableState<Boolean>,
    acceptedAtMs: MutableLongState,
    startedAtMs: MutableLongState,
    firstReliableMediaAtMs: MutableLongState,
    ratedQuality: MutableState<Int>,
    submittedRating: MutableState<Boolean>,
    ratingFeedbackText: MutableState<String?>,
    endedByWhom: String,
    endStatusText: String,
) {
    // Set first so other end paths can see that teardown has begun, before any of the steps below
    // run.
    endStarted.set(true)
    // Mark the call ended in the UI before tearing down media.
    endedFlag.value = true
    iceStateText.value = "CLOSED"
    ringPlayer.stop()
    IncomingCallAudio.stop()

    // Dismiss the call notification
    val callUuid = callState.value?.uuid ?: callId
    dismissCallNotification(context, callUuid)

    // Release WebRTC, SFU and the foreground service; failures are ignored.
    val liveSession = session.value
    // The state is cleared before dispose, so nothing reading the state afterwards can reach a
    // disposed session. Dispose runs once, on the captured reference.
    session.value = null
    runCatching { liveSession?.dispose() }

    runCatching { sfu.disconnect() }
    runCatching { CallForegroundService.stop(context) }
    mediaLive.value = false
    freezeDurationIfNeeded(connectedAtMs, roomModeAtMediaAlive)
    callStatusText.value = endStatusText

    // Local teardown above runs on every call. Only the network work below is limited to one run
    // at a time.
    if (hangupInFlight.value) {
        Log.w("CallScreen", "end already in flight — local media already torn down")
        return
    }
    hangupInFlight.value = true

    scope.launch {
        try {
            // Best-effort metrics report, bounded by a timeout.
            if (callUuid != null && (endedByWhom == "hangup" || endStatusText == "ended")) {
                runCatching {
                    // Capped at 2.5 s. runCatching also absorbs the timeout exception, so the
                    // rating restore below still runs.
                    withTimeout(2500L) {
                        sendCallMetrics(
                            callUuid = callUuid,
                            endedBy = endedByWhom,
                            callRepository = callRepository,
                            dispatchedMediaMode = dispatchedMediaMode,
                            dispatchedRoomMode = dispatchedRoomMode,
                            scope = scope,
                            metricsSubmitted = metricsSubmitted,
                            iceStateText = iceStateText,
                            callState = callState,
                            acceptedAtMs = acceptedAtMs,
                            startedAtMs = startedAtMs,
                            firstReliableMediaAtMs = firstReliableMediaAtMs,
                            connectedAtMs = connectedAtMs,
                        )
                    }
                }

                // Show a rating already stored for this call.
                val persistedRating = CallQualityRatingStore.get(context, callUuid)
                // Only values from 1 to 5 count as a rating. Any other stored value leaves the
                // rating state untouched.
                if (persistedRating in 1..5) {
                    ratedQuality.value = persistedRating
                    submittedRating.value = true
                    ratingFeedbackText.value = "Thanks for your feedback"
                }
            }
        } finally {
            // In finally, so a cancelled or failed report still lets a later end run its network
            // work.
            hangupInFlight.value = false
        }
    }
}

/**
 * Requests the call permissions in one launcher invocation: the microphone unless
 * [resolveAcceptFlowAfterPermission], the camera for video calls or in that case, and
 * BLUETOOTH_CONNECT on Android 12+ unless in that case. A synchronous launcher failure is
 * shown on the call screen instead of crashing.
 */
private fun launchCallPermissionRequest(
    wantsVideo: Boolean,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    errorText: MutableState<String?>,
    resolveAcceptFlowAfterPermission: Boolean = false,
) {
    val permissions = buildList {
        // With the flag set, the list is only CAMERA. Example: a voice call on API 31 without the
        // flag asks for RECORD_AUDIO and BLUETOOTH_CONNECT.
        if (!resolveAcceptFlowAfterPermission) {
            add(Manifest.permission.RECORD_AUDIO)
        }
        if (wantsVideo || resolveAcceptFlowAfterPermission) {
            add(Manifest.permission.CAMERA)
        }
        if (!resolveAcceptFlowAfterPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            add(Manifest.permission.BLUETOOTH_CONNECT)
        }
    }
    runCatching {
        permissionLauncher.launch(permissions.toTypedArray())
    }.onFailure { e ->
        Log.e("CallScreen", "permissionLauncher failed: ${e.message}", e)
        errorText.value = humanCallError(
            e.message ?: "Could not request microphone permission",
        )
    }
}

/**
 * Requests BLUETOOTH_CONNECT on Android 12+ when it is not granted yet; a launcher failure is
 * only logged.
 */
private fun requestBluetoothConnectPermission(
    context: Context,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
) {
    // BLUETOOTH_CONNECT exists as a runtime permission only from API 31 (S). Below that there is
    // nothing to request.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    if (AppPermissions.hasBluetoothConnect(context)) return
    runCatching {
        permissionLauncher.launch(arrayOf(Manifest.permission.BLUETOOTH_CONNECT))
    }.onFailure { e ->
        Log.e("CallScreen", "bluetooth permission request failed: ${e.message}", e)
    }
}

/**
 * Stops screen capture on the SFU adapter or on the P2P session, depending on the room mode,
 * and resets the local share state. While a stop is already running, only the tip is refreshed.
 * Share-related errors are cleared and the foreground notification is restarted without sharing.
 */
private fun stopScreenShareUi(
    fallbackRoomMode: String?,
    isRejoinHint: Boolean,
    screenShareStarting: MutableState<Boolean>,
    shareNotice: MutableState<String?>,
    callState: MutableState<CallDto?>,
    sfu: LiveKitSfuRoomAdapter?,
    session: MutableState<WebRtcSession?>,
    errorText: MutableState<String?>,
    screenShareActive: MutableState<Boolean>,
    screenShareSeedRejoinFromCaller: MutableState<Boolean>,
    screenShareStopping: MutableState<Boolean>,
    context: Context,
    currentCallTitle: String,
    clientInstanceId: String?,
) {
    // The "starting" flag also guards stops. A second call while one is running only refreshes the
    // tip.
    if (screenShareStarting.value) {
        shareNotice.value = CallScreenShareHonesty.softTip(
            stopping = true,
        )
        return
    }
    // Set before the stop call so that a concurrent start or stop sees the busy flag.
    screenShareStarting.value = true
    val shareTipNow = CallScreenShareHonesty.softTip(
        stopping = true,
    )
    shareNotice.value = shareTipNow
    // The room mode from the server call wins over the fallback. If both are null, the P2P session
    // path is used.
    val isSfu = (callState.value?.roomMode ?: fallbackRoomMode) == "sfu"
    runCatching {
        if (isSfu) {
            sfu?.stopScreenShare()
        } else {
            session.value?.stopScreenShare()
        }
    }.onFailure { e ->
        errorText.value = CallScreenShareHonesty.humanize(e.message)
        shareNotice.value = CallScreenShareHonesty.softTip(rejoinHint = true, sfu = isSfu)
    }
    // Share state is reset even when the stop above failed.
    screenShareActive.value = false
    screenShareSeedRejoinFromCaller.value = isRejoinHint
    screenShareStopping.value = false
    // Any error mentioning share, Screen or MediaProjection is cleared here, whatever set it.
    if (errorText.value?.contains("share", ignoreCase = true) == true ||
        errorText.value?.contains("Screen", ignoreCase = true) == true ||
        errorText.value?.contains("MediaProjection", ignoreCase = true) == true
    ) {
        errorText.value = null
    }
    val launchTitleNow = callState.value?.uuid
    if (launchTitleNow != null) {
        // Restarts the foreground service with sharing off. This happens only when the call uuid
        // is known.
        CallForegroundService.start(
            context = context,
            title = currentCallTitle.ifBlank { "Call" },
            callUuid = launchTitleNow,
            clientInstanceId = clientInstanceId,
            isShareHot = false,
        )
    }
    // Cleared last, so the busy guard holds through the service restart.
    screenShareStarting.value = false
    shareNotice.value = CallScreenShareHonesty.softPartial()
}
