/*
 * Renders a call screen from many Compose state holders owned by the caller, and turns the user's
 * taps into calls on the one-to-one WebRTC session, the LiveKit room adapter, the audio router and
 * the call repository. invoke() picks one of three layouts: a minimized bar, an end summary with
 * rating and follow-up actions, or the full in-call view with peer video, hints, answer and
 * decline buttons, an overflow menu and bottom controls. The private handlers read and write the
 * same MutableState objects that the layout reads, so each change appears on the next
 * recomposition; most of them guard against re-entry with a busy flag that is set first and
 * cleared in finally. hangUp and leaveCallScreen each run at most once, through AtomicBoolean
 * latches. Server requests for ending, rating, accepting and declining run in the supplied
 * coroutine scope.
 */
package com.qualeno.messenger.ui.call

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.SystemClock
import android.util.Rational
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.IconButton
import org.webrtc.SurfaceViewRenderer
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallBtAudioRouteHonesty
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.CallIcePipHonesty
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.call.CallReactionEvent
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.CallUiClean
import com.qualeno.messenger.call.IncomingCallInbox
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.ui.theme.GlColors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keeps only references to the caller's state holders and services and has no mutable fields of
 * its own, so everything it does shows up in, and depends on, that shared state.
 */
internal class CallScreenContent(
    private val title: String,
    private val statusLabel: String,
    private val showEndScreen: Boolean,
    private val isSfu: Boolean,
    private val calleeId: Long?,
    private val enableVideo: Boolean,
    private val callMinimized: MutableState<Boolean>,
    private val status: MutableState<String>,
    private val micOn: MutableState<Boolean>,
    private val pipHint: MutableState<String?>,
    private val onHold: MutableState<Boolean>,
    private val screenSharing: MutableState<Boolean>,
    private val pipBusy: MutableState<Boolean>,
    private val inPipMode: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val liveKitAdapter: LiveKitSfuRoomAdapter,
    private val holdHint: MutableState<String?>,
    private val session: MutableState<WebRtcSession?>,
    private val localEndedLatch: AtomicBoolean,
    private val callRingPlayer: CallRingPlayer,
    private val incomingCallUuid: String,
    private val scope: CoroutineScope,
    private val localEnded: MutableState<Boolean>,
    private val iceState: MutableState<String>,
    private val call: MutableState<CallDto?>,
    private val context: android.content.Context,
    private val sfuAdapter: com.qualeno.messenger.call.SfuRoomAdapter,
    private val connectedAtMs: androidx.compose.runtime.MutableLongState,
    private val finalDurationSec: androidx.compose.runtime.MutableLongState,
    private val endingBusy: MutableState<Boolean>,
    private val calls: CallRepository,
    private val mediaMode: String,
    private val roomMode: String,
    private val metricsSent: MutableState<Boolean>,
    private val acceptedAtMs: androidx.compose.runtime.MutableLongState,
    private val callStartedAtMs: androidx.compose.runtime.MutableLongState,
    private val firstMediaAtMs: androidx.compose.runtime.MutableLongState,
    private val qualityRating: MutableState<Int>,
    private val ratingSubmitted: MutableState<Boolean>,
    private val ratingInfo: MutableState<String?>,
    private val elapsedSec: androidx.compose.runtime.MutableLongState,
    private val ratingBusy: MutableState<Boolean>,
    private val ratingError: MutableState<String?>,
    private val endActionBusy: MutableState<String?>,
    private val endActionError: MutableState<String?>,
    private val conversationUuid: String,
    private val leftCallNav: AtomicBoolean,
    private val onKeepChatting: (String, String, String) -> Unit,
    private val onEnded: () -> Unit,
    private val onCallBack: (String, String?, String?, Long) -> Unit,
    private val connectedish: Boolean,
    private val isLandscape: Boolean,
    private val overlayReactions: List<CallReactionEvent>,
    private val showAnswerChrome: Boolean,
    private val ringingIn: Boolean,
    private val reconnectHint: MutableState<String?>,
    private val hdUatLine: MutableState<String?>,
    private val inCallVideo: MutableState<Boolean>,
    private val audioRouteHint: MutableState<String?>,
    private val holdBusy: MutableState<Boolean>,
    private val sfuState: MutableState<String>,
    private val micBeforeHold: MutableState<Boolean>,
    private val cameraOn: MutableState<Boolean>,
    private val cameraBeforeHold: MutableState<Boolean>,
    private val torchOn: MutableState<Boolean>,
    private val audioRouter: CallAudioRouter,
    private val audioRouteBusy: MutableState<Boolean>,
    private val audioRoutesAvailable: MutableState<List<CallAudioRoute>>,
    private val audioRoute: MutableState<CallAudioRoute>,
    private val noiseSuppressionOn: MutableState<Boolean>,
    private val echoCancellationOn: MutableState<Boolean>,
    private val incomingActionError: MutableState<String?>,
    private val declineMessageBusy: MutableState<Boolean>,
    private val incomingActionBusy: MutableState<String?>,
    private val incomingRetryKind: MutableState<String?>,
    private val declineMessageError: MutableState<String?>,
    private val acceptInFlight: MutableState<Boolean>,
    private val permissionsReady: MutableState<Boolean>,
    private val answerAfterPerms: MutableState<Boolean>,
    private val showCallPermRationale: MutableState<Boolean>,
    private val sfuConnectRequested: MutableState<Boolean>,
    private val moreOpen: MutableState<Boolean>,
    private val noiseBusy: MutableState<Boolean>,
    private val noiseHint: MutableState<String?>,
    private val recordingActive: State<Boolean>,
    private val captionsActive: State<Boolean>,
    private val cameraTorchRetryKind: MutableState<String?>,
    private val cameraTorchBusy: MutableState<String?>,
    private val cameraTorchHint: MutableState<String?>,
    private val networkQualityBadge: MutableState<CallNetworkQualityBadge?>,
    private val callChromeCollapsed: MutableState<Boolean>,
    private val pendingCameraUpgrade: MutableState<Boolean>,
    private val callPermCameraOnly: MutableState<Boolean>,
    private val screenShareLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val shareBusy: MutableState<Boolean>,
    private val shareHint: MutableState<String?>,
    private val localReactions: MutableState<List<CallReactionEvent>>,
) {
    // Layouts are chosen in priority order: minimized first, then the end screen, then the live
    // view. canMinimizeCall(status) is checked on every recomposition, so a status change brings
    // the full view back even if callMinimized stays true.
    @Composable
    operator fun invoke() {
                    Box(Modifier.fillMaxSize()) {
                    if (callMinimized.value && canMinimizeCall(status)) {
                        val mic = micOn.value
                        // An explicit PiP hint wins; otherwise a hold tip is shown while on hold,
                        // else the generic PiP tip. The bar's second line falls back to the status
                        // label only when faceHint rejects this hint.
                        val hint = pipHint.value
                            ?: if (onHold.value) {
                                CallHoldHonesty.softTip(
                                    holding = true,
                                    screenSharing = screenSharing.value,
                                )
                            } else {
                                CallIcePipHonesty.softPipTip()
                            }
                        // remember has no keys, but the lambda captures only the state holder
                        // references, so the cached lambda still writes the current objects on
                        // every tap.
                        val onExpand: () -> Unit = remember {
                            {
                                callMinimized.value = false
                                inPipMode.value = false
                                pipBusy.value = false
                                pipHint.value = null
                                // Only a PiP honesty failure is cleared on expand; any other error
                                // stays visible in the full view.
                                if (pipHonestyFailed(error)) error.value = null
                            }
                        }
                        // videoOn is passed as false, so the bar's expand button always shows the
                        // OpenInFull icon here.
                        CallMiniPlayerBar(
                            title,
                            statusLabel,
                            mic,
                            false,
                            hint,
                            onExpand,
                            { toggleMute() },
                            { hangUp() },
                        )
                    } else if (showEndScreen) {
                        val end = status.value
                        // hangUp fills finalDurationSec. When it is 0 (declined, never connected,
                        // or ended by another path), the running elapsedSec is used instead.
                        // Example: a local hang-up 95 s after connecting shows 95; a decline shows
                        // elapsedSec.
                        val duration = if (finalDurationSec.longValue > 0L) finalDurationSec.longValue else elapsedSec.longValue
                        val connected = connectedAtMs.longValue > 0L
                        val lastError = error.value
                        // Error text reaches the summary only when status is exactly "failed"; an
                        // error left over after status becomes "ended" is not passed.
                        val failed = if (lastError != null && status.value == "failed") lastError else null
                        CallEndSummaryPanel(
                            title,
                            end,
                            duration,
                            connected,
                            qualityRating.value,
                            ratingSubmitted.value,
                            ratingBusy.value,
                            ratingError.value,
                            ratingInfo.value,
                            endActionBusy.value,
                            endActionError.value,
                            isSfu,
                            failed,
                            { stars: Int ->
                                qualityRating.value = stars
                                // The chosen star count is stored first. If an earlier submission
                                // is still busy, submitRating returns early, so the new value is
                                // kept but not sent until the retry callback runs.
                                submitRating(stars)
                            },
                            { submitRating(qualityRating.value) },
                            remember {
                                {
                                    ratingError.value = null
                                    ratingInfo.value = null
                                }
                            },
                            {
                                // leaveCallScreen lets only the first end-screen action navigate;
                                // later taps on any action are ignored.
                                leaveCallScreen { onKeepChatting(conversationUuid, title, incomingCallUuid) }
                            },
                            if (!isSfu && calleeId != null) {
                                {
                                    leaveCallScreen { onCallBack(conversationUuid, title, mediaMode, calleeId) }
                                }
                            } else {
                                null
                            },
                            { },
                            remember { { endActionError.value = null } },
                            enableVideo,
                        ) {
                            // The trailing action leaves without navigating anywhere, but onEnded
                            // still runs inside leaveCallScreen.
                            leaveCallScreen { }
                        }
                    } else {
                        // The peer video is drawn first in the Box so the control Column sits on
                        // top of it. It exists only for one-to-one calls with a live session; SFU
                        // calls render nothing here.
                        if (!isSfu && session.value != null) {
                            // The factory runs once per view. onRelease frees the renderer when
                            // the view leaves composition. update reads session.value, so it runs
                            // again when the session changes and reattaches the new session's
                            // remote track.
                            AndroidView(
                                factory = { ctx -> ProxyVideoRenderer(ctx) },
                                modifier = Modifier.fillMaxSize(),
                                onRelease = remember {
                                    { view: ProxyVideoRenderer ->
                                        view.release()
                                    }
                                },
                                update = remember {
                                    { view: ProxyVideoRenderer ->
                                        val sess = session.value
                                        // The session can already be null here, because hangUp
                                        // disposes it and then clears it.
                                        if (sess != null) {
                                            // The full-screen view shows the peer's video,
                                            // whether or not the local camera is on.
                                            sess.attachRenderers(null, view)
                                        }
                                    }
                                },
                            )
                        }
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(top = 8.dp),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Example: connectedish true with ICE "CHECKING", or with ICE
                            // "CONNECTED" while on hold, both give false. Only CONNECTED or
                            // COMPLETED while not holding give true.
                            val mediaConnected = connectedish &&
                                listOf("CONNECTED", "COMPLETED").contains(iceState.value) &&
                                !onHold.value
                            // call.value is read when the button is clicked, not when the lambda
                            // is built, so the current call's uuid is passed, or "" if there is no
                            // call yet.
                            val onBackToChat: () -> Unit = remember(conversationUuid, onKeepChatting, title) {
                                {
                                    onKeepChatting(conversationUuid, title, call.value?.uuid.orEmpty())
                                }
                            }
                            // The top bar's close action minimizes when minimizing is allowed and
                            // otherwise ends the call outright.
                            WaCallTopBar(
                                title,
                                statusLabel,
                                mediaConnected,
                                {
                                    if (canMinimizeCall(status)) enterPip() else hangUp()
                                },
                                null,
                                onBackToChat,
                            )
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 20.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // On a video call whose session exists, the title and status are
                                // hidden so they don't cover the video. Audio calls, and video
                                // calls still setting up, show them.
                                if (!enableVideo || session.value == null) {
                                    Text(
                                        text = title.ifBlank { "Call" },
                                        color = Color.White,
                                        style = MaterialTheme.typography.headlineSmall,
                                        fontWeight = FontWeight.SemiBold
                                    )
                                    Spacer(Modifier.height(8.dp))
                                    Text(statusLabel, color = Color.White.copy(alpha = 0.85f))
                                }
                                // Raw errors are shown only after userFacingError maps them to
                                // non-null text. Hold, PiP, Bluetooth and speaker honesty failures
                                // are left to the hint strip below so they don't appear twice.
                                error.value?.let { err ->
                                    val msg = CallUiClean.userFacingError(err)
                                    val honestyFailure = holdHonestyFailed(error) || pipHonestyFailed(error) ||
                                        btAudioRouteHonestyFailed(error) || speakerRouteHonestyFailed(error)
                                    if (msg != null && !honestyFailure) {
                                        Spacer(Modifier.height(8.dp))
                                        Text(
                                            text = msg,
                                            color = Color(0xFFFFCDD2),
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                                // faceHint returning null hides the reconnect line entirely.
                                CallUiClean.faceHint(reconnectHint.value)?.let { h ->
                                    Spacer(Modifier.height(4.dp))
                                    Text(
                                        text = h,
                                        color = Color.White.copy(alpha = 0.75f),
                                        style = MaterialTheme.typography.bodySmall
                                    )
                                }
                                hdUatLine.value
                                // The hold, PiP and audio-route hints are merged into one strip,
                                // and faceHint filters the result. The raw merged value is taken
                                // again below for the Bluetooth check.
                                val stripHint = CallUiClean.faceHint(pipBtHoldHint(holdHint, pipHint, audioRouteHint))
                                if (stripHint != null) {
                                    val rawHint = pipBtHoldHint(holdHint, pipHint, audioRouteHint)
                                    // A bare Bluetooth honesty hint (no hold or PiP hint alongside) gets no dismiss button.
                                    val btOnly = !CallBtAudioRouteHonesty.showRetryDismiss() &&
                                        holdHint.value.isNullOrBlank() &&
                                        pipHint.value.isNullOrBlank() &&
                                        CallBtAudioRouteHonesty.isBtHonestyHint(rawHint)
                                    // A hint is "waiting" if it starts with "Waiting" or equals
                                    // "Ringing…" exactly. Both the retry flag and the last flag
                                    // passed to the strip require it.
                                    val waiting = stripHint.startsWith("Waiting") || stripHint == "Ringing\u2026"
                                    // Dismiss clears all three hint sources. It clears the shared
                                    // error only for hold, PiP and Bluetooth honesty failures, so
                                    // any other error stays.
                                    val onDismissStrip: () -> Unit = remember {
                                        {
                                            holdHint.value = null
                                            pipHint.value = null
                                            audioRouteHint.value = null
                                            if (holdHonestyFailed(error) || pipHonestyFailed(error) ||
                                                btAudioRouteHonestyFailed(error)
                                            ) {
                                                error.value = null
                                            }
                                        }
                                    }
                                    // The second argument pairs waiting with
                                    // pipBtHoldShowRetry(error). The last argument is false for a
                                    // bare Bluetooth hint.
                                    CallPartialHonestyStrip(
                                        stripHint,
                                        waiting && pipBtHoldShowRetry(error),
                                        "Retry",
                                        "Dismiss",
                                        {
                                            // Retry dispatches on which honesty failure is
                                            // current. Every other case, Bluetooth and speaker
                                            // included, retries by moving to the next audio route.
                                            when {
                                                holdHonestyFailed(error) -> toggleHold()
                                                pipHonestyFailed(error) -> enterPip()
                                                else -> cycleAudioRoute()
                                            }
                                        },
                                        onDismissStrip,
                                        waiting && !btOnly,
                                    )
                                }
                                // Only the newest three reactions are shown; with five events, the
                                // last three emojis appear joined by spaces.
                                if (overlayReactions.isNotEmpty()) {
                                    Text(
                                        overlayReactions.takeLast(3)
                                            .joinToString(" ") { it.emoji },
                                        fontSize = 28.sp,
                                    )
                                }
                                if (showAnswerChrome) {
                                    incomingActionError.value?.let { err ->
                                        Spacer(Modifier.height(8.dp))
                                        Text(
                                            text = err,
                                            color = Color(0xFFFFCDD2),
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                    Spacer(Modifier.height(24.dp))
                                    Row(
                                        modifier = Modifier,
                                        horizontalArrangement = Arrangement.spacedBy(28.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        // Both buttons stay disabled while any incoming action or
                                        // an accept is in flight, so a decline and an answer can't
                                        // overlap.
                                        FilledIconButton(
                                            onClick = { declineIncoming() },
                                            enabled = incomingActionBusy.value == null && !acceptInFlight.value,
                                            colors = IconButtonDefaults.filledIconButtonColors(
                                                containerColor = Color(0xFFE53935),
                                            ),
                                        ) {
                                            Icon(Icons.Default.CallEnd, contentDescription = "Decline")
                                        }
                                        FilledIconButton(
                                            onClick = { answerIncoming() },
                                            enabled = incomingActionBusy.value == null && !acceptInFlight.value,
                                            colors = IconButtonDefaults.filledIconButtonColors(
                                                containerColor = GlColors.Progress,
                                            ),
                                        ) {
                                            Icon(Icons.Default.Call, contentDescription = "Answer")
                                        }
                                    }
                                } else if (ringingIn && (acceptInFlight.value || incomingActionBusy.value == "answer")) {
                                    // This replaces the answer buttons while the accept request
                                    // runs, until acceptInFlight and the "answer" busy marker are
                                    // cleared.
                                    Spacer(Modifier.height(16.dp))
                                    Text(
                                        text = "Answering\u2026",
                                        color = Color.White.copy(alpha = 0.85f),
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                            // The Box anchors the overflow dropdown to the bottom panel.
                            Box {
                                val open = moreOpen.value
                                val onDismiss: () -> Unit = remember { { moreOpen.value = false } }
                                DropdownMenu(expanded = open, onDismissRequest = onDismiss) {
                                    // Each item closes the menu before running its action, so the
                                    // menu is gone whether the action succeeds or fails.
                                    DropdownMenuItem(
                                        text = {
                                            Text(if (noiseSuppressionOn.value) "Noise suppression on" else "Noise suppression off")
                                        },
                                        enabled = !noiseBusy.value,
                                        onClick = {
                                            moreOpen.value = false
                                            toggleNoiseSuppression()
                                        },
                                    )
                                    DropdownMenuItem(
                                        text = { Text(if (onHold.value) "Resume" else "Hold") },
                                        enabled = !holdBusy.value,
                                        onClick = {
                                            moreOpen.value = false
                                            toggleHold()
                                        },
                                    )
                                    // The flashlight entry appears for video calls and for audio
                                    // calls that turned video on. It is enabled only with the
                                    // camera on and no switch or torch operation running.
                                    if (enableVideo || inCallVideo.value) {
                                        DropdownMenuItem(
                                            text = { Text(if (torchOn.value) "Flashlight off" else "Flashlight on") },
                                            enabled = cameraOn.value && cameraTorchBusy.value == null,
                                            onClick = {
                                                moreOpen.value = false
                                                toggleTorch()
                                            },
                                        )
                                    }
                                    // Recording and captions appear as disabled items, as status
                                    // markers with no action.
                                    if (recordingActive.value) {
                                        DropdownMenuItem(text = { Text("Recording") }, enabled = false, onClick = { })
                                    }
                                    if (captionsActive.value) {
                                        DropdownMenuItem(text = { Text("Captions") }, enabled = false, onClick = { })
                                    }
                                }
                                val hasVideo = enableVideo || inCallVideo.value
                                // A stored collapsed flag has no effect without video; an audio
                                // call always gets the full panel.
                                val chromeCollapsed = callChromeCollapsed.value && (enableVideo || inCallVideo.value)
                                val onToggleChromeCollapse: () -> Unit = remember {
                                    { callChromeCollapsed.value = !callChromeCollapsed.value }
                                }
                                val onToggleMore: () -> Unit = remember { { moreOpen.value = !moreOpen.value } }
                                // The network badge falls back to UNKNOWN while no quality sample
                                // is present.
                                WaCallBottomPanel(
                                    connectedish,
                                    micOn.value,
                                    cameraOn.value,
                                    hasVideo,
                                    screenSharing.value,
                                    onHold.value,
                                    audioRoute.value,
                                    networkQualityBadge.value ?: CallNetworkQualityBadge.UNKNOWN,
                                    CallReactionEmojis,
                                    chromeCollapsed,
                                    onToggleChromeCollapse,
                                    { toggleMute() },
                                    { toggleCamera() },
                                    { switchCamera() },
                                    { cycleAudioRoute() },
                                    { pickAudioRoute() },
                                    { toggleHold() },
                                    onToggleMore,
                                    { toggleScreenShare() },
                                    { hangUp() },
                                    { emoji: String -> sendReaction(emoji) },
                                )
                            }
                        }
                    }
                }
    }

    // While on hold, mute is refused with the hold tip. Otherwise the new value goes to both the
    // session (if any) and the LiveKit adapter, so whichever transport is active follows it.
    private fun toggleMute() {
        if (onHold.value) {
            holdHint.value = CallHoldHonesty.softTip(holding = true, screenSharing = screenSharing.value)
            return
        }
        val next = !micOn.value
        micOn.value = next
        session.value?.setMicEnabled(next)
        liveKitAdapter.setMicEnabled(next)
    }

    private fun hangUp() {
        // Only the first caller passes the latch. Repeated end taps from the top bar, mini bar or
        // bottom panel return here with no effect.
        if (!localEndedLatch.compareAndSet(false, true)) return
        // The ring player is stopped only when incomingCallUuid is non-blank.
        if (incomingCallUuid.isNotBlank()) callRingPlayer.stop()
        callMinimized.value = false
        sfuAdapter.disconnect()
        val connectedAt = connectedAtMs.longValue
        // The duration uses the monotonic clock. Example: connected at 10 000 ms and ended at 75
        // 500 ms gives 65 500 / 1000 = 65 s, truncated. It is clamped at 0 and is 0 if the call
        // never connected.
        finalDurationSec.longValue = if (connectedAt > 0L) {
            ((SystemClock.elapsedRealtime() - connectedAt) / 1000L).coerceAtLeast(0L)
        } else {
            0L
        }
        // Local state changes before any network call, so the end screen appears at once whatever
        // the server answers.
        localEnded.value = true
        iceState.value = "CLOSED"
        status.value = "ended"
        // Dispose first, then clear, so the renderer's update no longer finds a session to attach.
        session.value?.dispose()
        session.value = null
        scope.launch {
            endingBusy.value = true
            try {
                calls.end(incomingCallUuid)
                // The flag is set before sending, so metrics go out at most once. If calls.end
                // throws, this block is skipped and the flag stays false.
                if (!metricsSent.value) {
                    metricsSent.value = true
                    calls.sendCallQualityMetricsBestEffort(
                        callUuid = incomingCallUuid,
                        mediaMode = mediaMode,
                        roomMode = roomMode,
                        startedAtMs = callStartedAtMs.longValue,
                        acceptedAtMs = acceptedAtMs.longValue,
                        firstMediaAtMs = firstMediaAtMs.longValue,
                        durationSec = finalDurationSec.longValue,
                    )
                }
            } catch (e: Throwable) {
                // The raw message is stored. The end screen shows it only when status is "failed",
                // and hangUp has already set "ended".
                error.value = e.message
            } finally {
                endingBusy.value = false
            }
        }
    }

    // A busy guard drops overlapping submits. Old messages are cleared up front; success marks the
    // rating submitted with a thank-you, and failure maps the message through userFacingError.
    private fun submitRating(stars: Int) {
        if (ratingBusy.value) return
        ratingBusy.value = true
        ratingInfo.value = null
        ratingError.value = null
        scope.launch {
            try {
                calls.submitCallRating(incomingCallUuid, stars, mediaMode, roomMode)
                ratingSubmitted.value = true
                ratingInfo.value = "Thanks for your feedback"
            } catch (e: Throwable) {
                ratingError.value = CallUiClean.userFacingError(e.message.orEmpty())
            } finally {
                ratingBusy.value = false
            }
        }
    }

    private fun leaveCallScreen(navigate: () -> Unit) {
        // One latch covers every end-screen action (keep chatting, call back, close), so
        // navigation and onEnded happen once.
        if (!leftCallNav.compareAndSet(false, true)) return
        navigate()
        scope.launch {
            // Marking the call presented runs in the background after navigation, and runCatching
            // drops any failure so it can't block leaving.
            runCatching { IncomingCallInbox.markPresented(incomingCallUuid) }
        }
        onEnded()
    }

    // Without video, without an Activity context, below API 26, or while screen sharing, the
    // in-app mini bar is used instead of system PiP.
    private fun enterPip() {
        val activity = context as? Activity
        if (!enableVideo || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O || screenSharing.value) {
            callMinimized.value = true
            return
        }
        pipBusy.value = true
        pipHint.value = null
        try {
            // The PiP window matches orientation: 16:9 in landscape, 9:16 in portrait.
            val ratio = if (isLandscape) Rational(16, 9) else Rational(9, 16)
            val entered = activity.enterPictureInPictureMode(
                PictureInPictureParams.Builder().setAspectRatio(ratio).build()
            )
            // A false return from enterPictureInPictureMode falls back to the mini bar and shows
            // the PiP tip.
            inPipMode.value = entered
            if (!entered) {
                callMinimized.value = true
                pipHint.value = CallIcePipHonesty.softPipTip()
            }
        } catch (e: IllegalStateException) {
            // The platform throws IllegalStateException when the activity can't enter PiP. The
            // message is stored and the mini bar is used.
            error.value = e.message
            callMinimized.value = true
        } finally {
            pipBusy.value = false
        }
    }

    // A busy guard drops overlapping taps; the target is the opposite of the current hold state.
    private fun toggleHold() {
        if (holdBusy.value) return
        holdBusy.value = true
        holdHint.value = null
        try {
            val holding = !onHold.value
            // The flags and onHold change only after the adapter call returns, so a throw leaves
            // them at their old values and shows the hold tip instead.
            if (isSfu) liveKitAdapter.setOnHold(holding) else session.value?.setOnHold(holding)
            // Holding saves mic and camera, then turns mic, camera, torch and screen share off.
            // Resuming restores only mic and camera. Example: mic on, camera off → hold → both off
            // → resume → mic on, camera off; the torch stays off.
            if (holding) {
                micBeforeHold.value = micOn.value
                cameraBeforeHold.value = cameraOn.value
                micOn.value = false
                cameraOn.value = false
                torchOn.value = false
                screenSharing.value = false
            } else {
                micOn.value = micBeforeHold.value
                cameraOn.value = cameraBeforeHold.value
            }
            onHold.value = holding
        } catch (e: Throwable) {
            error.value = e.message
            // The tip is built with holding = true whether the failed action was a hold or a
            // resume.
            holdHint.value = CallHoldHonesty.softTip(holding = true, screenSharing = screenSharing.value)
        } finally {
            holdBusy.value = false
        }
    }

    // The displayed route changes only after the router accepts it. A failure leaves the old route
    // and puts the mapped message in the route hint.
    private fun selectAudioRoute(route: CallAudioRoute) {
        if (audioRouteBusy.value) return
        audioRouteBusy.value = true
        audioRouteHint.value = null
        try {
            audioRouter.setRoute(route)
            audioRoute.value = route
        } catch (e: Throwable) {
            audioRouteHint.value = CallUiClean.userFacingError(e.message.orEmpty())
        } finally {
            audioRouteBusy.value = false
        }
    }

    private fun cycleAudioRoute() {
        val routes = audioRoutesAvailable.value
        if (routes.isEmpty()) return
        // Steps to the next route and wraps around. Example: [A, B, C] with C current gives (2+1)
        // % 3 = 0, which is A. If the current route isn't listed, indexOf is -1 and the first
        // route is chosen.
        val next = routes[(routes.indexOf(audioRoute.value) + 1) % routes.size]
        selectAudioRoute(next)
    }

    // The dialog lists routes by toString(); a tap picks by index from the list captured here,
    // even if the available routes change while the dialog is open.
    private fun pickAudioRoute() {
        val routes = audioRoutesAvailable.value
        if (audioRouteBusy.value || routes.isEmpty()) return
        AlertDialog.Builder(context)
            .setItems(routes.map { it.toString() }.toTypedArray()) { _, which -> selectAudioRoute(routes[which]) }
            .show()
    }

    // Refused while on hold. Without camera permission it only raises the flags for the
    // camera-only rationale flow and returns, leaving the camera untouched.
    private fun toggleCamera() {
        if (onHold.value) {
            holdHint.value = CallHoldHonesty.softTip(holding = true, screenSharing = screenSharing.value)
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingCameraUpgrade.value = true
            callPermCameraOnly.value = true
            showCallPermRationale.value = true
            return
        }
        val next = !cameraOn.value
        cameraOn.value = next
        // Turning the camera on marks the call as having video, so video controls appear on an
        // audio call. Turning it off leaves inCallVideo set.
        if (next) inCallVideo.value = true
        if (isSfu) liveKitAdapter.setCameraEnabled(next) else session.value?.setCameraEnabled(next)
    }

    private fun switchCamera() {
        // A flip needs a video call, a live camera and no camera or torch operation in progress.
        if (!(enableVideo || inCallVideo.value) || !cameraOn.value || cameraTorchBusy.value != null) return
        cameraTorchBusy.value = "switch"
        cameraTorchHint.value = null
        cameraTorchRetryKind.value = null
        try {
            if (isSfu) liveKitAdapter.flipCamera() else session.value?.flipCamera()
            // The torch is shown as off after a successful flip.
            torchOn.value = false
        } catch (e: Throwable) {
            cameraTorchRetryKind.value = "switch"
            cameraTorchHint.value = CallUiClean.userFacingError(e.message.orEmpty())
        } finally {
            cameraTorchBusy.value = null
        }
    }

    // This shares cameraTorchBusy with switchCamera. The string records which operation is running
    // and, on failure, which one to retry.
    private fun toggleTorch() {
        if (cameraTorchBusy.value != null) return
        cameraTorchBusy.value = "torch"
        cameraTorchHint.value = null
        cameraTorchRetryKind.value = null
        try {
            val next = !torchOn.value
            if (isSfu) liveKitAdapter.setTorch(next) else session.value?.setTorch(next)
            torchOn.value = next
        } catch (e: Throwable) {
            cameraTorchRetryKind.value = "torch"
            cameraTorchHint.value = CallUiClean.userFacingError(e.message.orEmpty())
        } finally {
            cameraTorchBusy.value = null
        }
    }

    // SFU calls set a noise-suppression preference on the adapter. One-to-one calls reapply audio
    // processing and pass the current echo-cancellation setting unchanged. The flag flips only
    // after the call succeeds.
    private fun toggleNoiseSuppression() {
        if (noiseBusy.value) return
        noiseBusy.value = true
        noiseHint.value = null
        try {
            val next = !noiseSuppressionOn.value
            if (isSfu) {
                liveKitAdapter.setNoiseSuppressionPreferred(next)
            } else {
                session.value?.setAudioProcessing(next, echoCancellationOn.value)
            }
            noiseSuppressionOn.value = next
        } catch (e: Throwable) {
            noiseHint.value = CallUiClean.userFacingError(e.message.orEmpty())
        } finally {
            noiseBusy.value = false
        }
    }

    // Stopping goes through the LiveKit adapter and clears the flag. Starting only asks the system
    // for capture consent; screenSharing is not set here, and the outcome arrives through the
    // caller's launcher.
    private fun toggleScreenShare() {
        if (shareBusy.value) return
        if (screenSharing.value) {
            shareBusy.value = true
            try {
                liveKitAdapter.stopScreenShare()
                screenSharing.value = false
            } catch (e: Throwable) {
                shareHint.value = CallUiClean.userFacingError(e.message.orEmpty())
            } finally {
                shareBusy.value = false
            }
            return
        }
        // If the projection service is unavailable, nothing happens and no hint is shown.
        val manager = context.getSystemService(MediaProjectionManager::class.java) ?: return
        shareHint.value = null
        screenShareLauncher.launch(manager.createScreenCaptureIntent())
    }

    private fun sendReaction(emoji: String) {
        liveKitAdapter.sendReaction(emoji)
        // The reaction is sent to the room and added to the local list at once. Its key embeds the
        // current millisecond to tag it as local.
        localReactions.value = localReactions.value + CallReactionEvent(key = "local-${System.currentTimeMillis()}", emoji = emoji, fromIdentity = "local", atMs = System.currentTimeMillis())
    }

    // A busy guard drops overlapping taps. Status becomes "declined" only after the server
    // confirms; a failure shows the mapped error and records "decline" as the retry kind.
    private fun declineIncoming() {
        if (incomingActionBusy.value != null) return
        incomingActionBusy.value = "decline"
        incomingActionError.value = null
        incomingRetryKind.value = null
        scope.launch {
            try {
                calls.reject(incomingCallUuid)
                finalDurationSec.longValue = 0L
                status.value = "declined"
            } catch (e: Throwable) {
                incomingActionError.value = CallUiClean.userFacingError(e.message.orEmpty())
                incomingRetryKind.value = "decline"
            } finally {
                incomingActionBusy.value = null
            }
        }
    }

    private fun answerIncoming() {
        if (incomingActionBusy.value != null || acceptInFlight.value) return
        // Without permissions, the answer is deferred: answerAfterPerms marks it for after the
        // rationale flow, and nothing is sent yet.
        if (!permissionsReady.value) {
            answerAfterPerms.value = true
            showCallPermRationale.value = true
            return
        }
        acceptInFlight.value = true
        incomingActionBusy.value = "answer"
        incomingActionError.value = null
        incomingRetryKind.value = null
        // Ringing stops before the accept request, and a failed accept does not start it again.
        callRingPlayer.stop()
        scope.launch {
            try {
                calls.accept(incomingCallUuid)
                acceptedAtMs.longValue = SystemClock.elapsedRealtime()
                // Camera and in-call video follow whether the call was a video call.
                cameraOn.value = enableVideo
                inCallVideo.value = enableVideo
                // SFU calls only flag a connect request here; the room connection itself is not
                // started in this class.
                if (isSfu) sfuConnectRequested.value = true
                status.value = "connecting"
            } catch (e: Throwable) {
                incomingActionError.value = CallUiClean.userFacingError(e.message.orEmpty())
                incomingRetryKind.value = "answer"
            } finally {
                // Both in-flight markers are cleared on success and failure, so the answer and
                // decline buttons become usable again.
                incomingActionBusy.value = null
                acceptInFlight.value = false
            }
        }
    }
}

/** The reactions offered in the call's bottom panel. */
internal val CallReactionEmojis: List<String> = listOf("👍", "❤️", "😂", "😮", "👏", "🙏")

/** The video surface of a one-to-one call; the session initialises it and binds a track to it. */
internal class ProxyVideoRenderer(context: Context) : SurfaceViewRenderer(context)

/** The minimized call: title, status or hint, mute, expand and end. */
@Composable
internal fun CallMiniPlayerBar(
    title: String,
    status: String,
    micOn: Boolean,
    videoOn: Boolean,
    hint: String?,
    onExpand: () -> Unit,
    onToggleMic: () -> Unit,
    onEnd: () -> Unit,
) {
    // The whole row expands the call on click. The icon buttons inside handle their own clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF1F2C34))
            .clickable(onClick = onExpand)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column whatever width the three icon buttons leave.
        Column(Modifier.weight(1f)) {
            Text(title.ifBlank { "Call" }, color = Color.White, fontWeight = FontWeight.SemiBold)
            // faceHint's result is preferred; when it returns null, the status label is shown
            // instead.
            Text(CallUiClean.faceHint(hint) ?: status, color = Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.bodySmall)
        }
        IconButton(onClick = onToggleMic) {
            Icon(if (micOn) Icons.Default.Mic else Icons.Default.MicOff, contentDescription = if (micOn) "Mute" else "Unmute", tint = Color.White)
        }
        IconButton(onClick = onExpand) {
            // Both icons trigger the same expand action; videoOn only picks Videocam over
            // OpenInFull.
            Icon(if (videoOn) Icons.Default.Videocam else Icons.Default.OpenInFull, contentDescription = "Expand call", tint = Color.White)
        }
        IconButton(onClick = onEnd) {
            Icon(Icons.Default.CallEnd, contentDescription = "End call", tint = Color(0xFFE53935))
        }
    }
}
