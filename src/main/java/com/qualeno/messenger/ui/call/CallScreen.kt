/*
 * Runs a voice or video call screen: CallScreen keeps every piece of call state in remembered
 * Compose state, starts or loads the call, and drives effects for ringing, the one-to-one WebRTC
 * session, the group room, realtime events with a 1.5 s poll beside them, and teardown. Signals
 * from both sources pass through applySignalJson and applySignalPayload, which dedupe them by id
 * and ICE key and queue candidates until a session exists. Each in-call action helper checks its
 * guards in a fixed order; each failed guard writes a status message and a tip, then returns.
 * After the call, metrics are reported once and a rating can be sent.
 */
package com.qualeno.messenger.ui.call

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.SystemClock
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.call.CallReactionEvent
import com.qualeno.messenger.call.CallRingPlayer
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.SfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.data.realtime.RealtimeHub
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallCameraTorchHonesty
import com.qualeno.messenger.call.CallHoldHonesty
import com.qualeno.messenger.call.CallRaiseHandHonesty
import com.qualeno.messenger.call.ActiveCallPip
import com.qualeno.messenger.call.CallAdaptiveBitrateHonesty
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.CallStatsHonesty
import com.qualeno.messenger.call.CallGroupGridHonesty
import com.qualeno.messenger.call.CallIcePipHonesty
import com.qualeno.messenger.call.CallIceReconnectHonesty
import com.qualeno.messenger.call.CallLandscapeHonesty
import com.qualeno.messenger.call.CallLiveCaptions
import com.qualeno.messenger.call.CallOrientation
import com.qualeno.messenger.call.CallTurnIceHonesty
import com.qualeno.messenger.call.SfuParticipantUi
import com.qualeno.messenger.call.CallBtAudioRouteHonesty
import com.qualeno.messenger.call.CallEndHonesty
import com.qualeno.messenger.call.CallQualityRatingStore
import com.qualeno.messenger.call.CallSpeakerRouteHonesty
import com.qualeno.messenger.data.api.ApiError
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.qualeno.messenger.call.CallScreenShareHonesty
import com.qualeno.messenger.util.AppPermissions
import com.qualeno.messenger.call.CallTimingMetrics
import com.google.gson.JsonObject
import androidx.compose.runtime.MutableIntState
import com.qualeno.messenger.call.CallVideoBgPauseHonesty
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.call.SfuCredentials
import com.qualeno.messenger.call.SfuCredentialsPrefetch
import com.qualeno.messenger.ui.theme.GlColors
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.text.style.TextAlign

// Launches [block] in [scope] unless the scope is already inactive; failures are logged
// instead of crashing, cancellation is passed on.
internal fun safeCallLaunch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
    // An inactive scope gets no launch at all. The skip is only logged, so the caller gets no
    // signal that the block never ran.
    if (!scope.isActive) {
        Log.w("CallScreen", "safeCallLaunch skipped — callScope inactive")
        return
    }
    // The block runs inside its own launch, so this function returns at once. Callers cannot await
    // the work or see its result, and must write any outcome into state themselves.
    scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still ends as cancelled, not as a failure
            // that was swallowed and logged.
            throw e
        } catch (e: Throwable) {
            // Any other throwable is only logged. Messages that isComposeScopeNoise recognises as
            // the scope leaving the composition are logged as warnings; everything else is logged
            // as an error with its stack trace.
            if (isComposeScopeNoise(e.message)) Log.w("CallScreen", "safeCallLaunch compose noise: ${e.message}")
            else Log.e("CallScreen", "safeCallLaunch: ${e.message}", e)
        }
    }
}

// Leaves the call at most once: the uuid from the loaded call wins over the one from the UI,
// the server request is fire-and-forget with a timeout, and [onEnd] runs right away.
internal fun leaveCallOnce(
    completed: AtomicBoolean,
    callUuidFromUi: String?,
    scope: CoroutineScope,
    onEnd: () -> Unit,
    callState: MutableState<CallDto?>,
    callRepository: CallRepository,
) {
    // compareAndSet lets only the first caller through. A second tap, or a second end path racing
    // the first, returns here without another server request and without a second onEnd.
    if (!completed.compareAndSet(false, true)) return
    // Any auto-answer held in IncomingCallPresentation is cleared before leaving, so the ending
    // call does not keep one pending.
    IncomingCallPresentation.clearPendingAutoAnswer()
    // The loaded call's uuid wins over the UI's. For example, with no loaded call and a UI uuid
    // "abc", "abc" is ended. When both are null or blank, no server request is made, but onEnd
    // still runs.
    val forPolling = callState.value?.uuid ?: callUuidFromUi
    if (!forPolling.isNullOrBlank()) {
        // runCatching also catches the timeout after 2500 ms, so a slow or failing end request is
        // dropped silently and never reaches the UI.
        scope.launch { runCatching { withTimeout(2500L) { callRepository.end(forPolling) } } }
    }
    // onEnd runs right after the launch, without waiting for the server, so navigation away is
    // never held up by the end request.
    onEnd()
}

/**
 * Each numbered accessor below only reads or assigns the value of the state it extends; none holds
 * any other logic.
 */
internal fun MutableState<Boolean>.readFlag5(): Boolean = value

private fun MutableState<Boolean>.writeFlag6(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag8(): Boolean = value

private fun MutableState<Boolean>.writeFlag9(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag11(): Boolean = value

private fun MutableState<Boolean>.writeFlag12(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag16(): Boolean = value

private fun MutableState<Boolean>.writeFlag17(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag19(): Boolean = value

private fun MutableState<Boolean>.writeFlag20(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag22(): Boolean = value

private fun MutableState<Boolean>.writeFlag23(value: Boolean) { this.value = value }

private fun MutableState<String>.readText25(): String = value

private fun MutableState<Boolean>.readFlag28(): Boolean = value

private fun MutableState<Boolean>.writeFlag29(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag31(): Boolean = value

private fun MutableState<Boolean>.writeFlag32(value: Boolean) { this.value = value }

private fun MutableState<String>.readText34(): String = value

private fun MutableState<Boolean>.readFlag50(): Boolean = value

private fun MutableState<Boolean>.writeFlag51(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag53(): Boolean = value

private fun MutableState<Boolean>.writeFlag54(value: Boolean) { this.value = value }

private fun MutableState<String>.readText56(): String = value

private fun MutableState<String>.readText59(): String = value

private fun MutableState<Boolean>.readFlag62(): Boolean = value

private fun MutableState<Boolean>.writeFlag63(value: Boolean) { this.value = value }

private fun MutableState<String>.readText65(): String = value

private fun MutableState<Boolean>.readFlag68(): Boolean = value

private fun MutableState<Boolean>.writeFlag69(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag71(): Boolean = value

internal fun MutableState<Boolean>.writeFlag72(value: Boolean) { this.value = value }

private fun MutableState<Int>.readCount74(): Int = value

private fun MutableState<Int>.writeCount75(value: Int) { this.value = value }

private fun MutableState<Boolean>.readFlag78(): Boolean = value

private fun MutableState<Boolean>.writeFlag79(value: Boolean) { this.value = value }

internal fun MutableState<CallAudioRoute?>.readRoute81(): CallAudioRoute? = value

internal fun MutableState<Boolean>.readFlag84(): Boolean = value

internal fun MutableState<Boolean>.writeFlag85(value: Boolean) { this.value = value }

private fun MutableState<List<CallAudioRoute>>.readRoutes87(): List<CallAudioRoute> = value

private fun MutableState<Boolean>.readFlag90(): Boolean = value

private fun MutableState<Boolean>.writeFlag91(value: Boolean) { this.value = value }

private fun MutableState<String>.readText93(): String = value

private fun MutableState<Boolean>.readFlag96(): Boolean = value

private fun MutableState<Boolean>.writeFlag97(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.writeFlag100(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag99(): Boolean = value

internal fun MutableState<CallDto?>.readCall102(): CallDto? = value

internal fun MutableState<String>.readText105(): String = value

internal fun MutableState<String>.readText108(): String = value

internal fun MutableLongState.readLong111(): Long = longValue

internal fun MutableState<String>.readText116(): String = value

private fun MutableState<Boolean>.readFlag119(): Boolean = value

private fun MutableState<Boolean>.writeFlag120(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag122(): Boolean = value

private fun MutableState<Boolean>.writeFlag123(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag125(): Boolean = value

private fun MutableState<Boolean>.writeFlag126(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag128(): Boolean = value

private fun MutableState<Boolean>.writeFlag129(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag131(): Boolean = value

private fun MutableState<Boolean>.writeFlag132(value: Boolean) { this.value = value }

internal fun MutableState<WebRtcSession?>.readSession139(): WebRtcSession? = value

private fun MutableState<String>.readText142(): String = value

internal fun MutableState<String>.readText145(): String = value

private fun MutableState<String>.readText148(): String = value

private fun MutableState<Boolean>.readFlag152(): Boolean = value

internal fun MutableState<Boolean>.writeFlag153(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag155(): Boolean = value

internal fun MutableState<Boolean>.writeFlag156(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag158(): Boolean = value

internal fun MutableState<Boolean>.writeFlag159(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag161(): Boolean = value

internal fun MutableState<Boolean>.writeFlag162(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag164(): Boolean = value

internal fun MutableState<Boolean>.writeFlag165(value: Boolean) { this.value = value }

internal fun MutableState<String>.readText167(): String = value

private fun MutableState<Boolean>.readFlag170(): Boolean = value

private fun MutableState<Boolean>.writeFlag171(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag173(): Boolean = value

internal fun MutableState<Boolean>.writeFlag174(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag176(): Boolean = value

internal fun MutableState<Boolean>.writeFlag177(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag179(): Boolean = value

internal fun MutableState<Boolean>.writeFlag180(value: Boolean) { this.value = value }

private fun MutableState<String>.readText182(): String = value

private fun MutableState<String>.readText185(): String = value

private fun MutableState<String>.readText188(): String = value

internal fun MutableState<Boolean>.readFlag191(): Boolean = value

internal fun MutableState<Boolean>.writeFlag192(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag194(): Boolean = value

internal fun MutableState<Boolean>.writeFlag195(value: Boolean) { this.value = value }

private fun MutableState<String>.readText197(): String = value

internal fun MutableState<Boolean>.readFlag200(): Boolean = value

private fun MutableState<Boolean>.writeFlag201(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag203(): Boolean = value

private fun MutableState<Boolean>.writeFlag204(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag206(): Boolean = value

private fun MutableState<Boolean>.writeFlag207(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag209(): Boolean = value

private fun MutableState<Boolean>.writeFlag210(value: Boolean) { this.value = value }

internal fun MutableState<String>.readText212(): String = value

internal fun MutableLongState.readLong215(): Long = longValue

internal fun MutableLongState.readLong218(): Long = longValue

internal fun MutableLongState.readLong221(): Long = longValue

internal fun MutableState<Int>.readCount224(): Int = value

private fun MutableState<Int>.writeCount225(value: Int) { this.value = value }

internal fun MutableState<Boolean>.readFlag227(): Boolean = value

private fun MutableState<Boolean>.writeFlag228(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag230(): Boolean = value

private fun MutableState<Boolean>.writeFlag231(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag234(): Boolean = value

private fun MutableState<Boolean>.writeFlag235(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag237(): Boolean = value

private fun MutableState<Boolean>.writeFlag238(value: Boolean) { this.value = value }

/**
 * The call screen: an outgoing call ([incomingCallUuid] null) is started in [conversationUuid],
 * an incoming one is loaded and answered or declined. It keeps the call's state, rings, follows
 * the server's status and signals (realtime events, with polling beside them), runs the media
 * session and shows [CallScreenContent]: the live call, the mini bar or the end summary.
 */
@Composable
fun CallScreen(
    conversationUuid: String,
    title: String,
    mediaMode: String,
    roomMode: String,
    calleeId: Long?,
    incomingCallUuid: String?,
    calls: CallRepository,
    realtime: RealtimeHub,
    prefs: SettingsPrefs,
    onEnded: () -> Unit,
    onKeepChatting: (String, String, String) -> Unit,
    onCallBack: (String, String?, String?, Long) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A blank or null incoming uuid makes this side the caller. That choice sets the first status,
    // the ring sound, who creates the WebRTC offer, and whether the group room joins without an
    // explicit answer.
    val isCaller = incomingCallUuid.isNullOrBlank()
    // Only the exact strings "sfu" and "video" switch on group mode and video; any other value
    // means a one-to-one, audio-only call.
    val isSfu = roomMode == "sfu"
    val enableVideo = mediaMode == "video"

    // The caller starts at "starting" and the callee at "ringing". Both values feed statusLabel,
    // the ring player and the session effect before the server has said anything.
    val status = remember { mutableStateOf(if (isCaller) "starting" else "ringing") }
    // Null until resolveCall returns. Until then callUuid falls back to the incoming uuid, or to
    // "" for an outgoing call.
    val call = remember { mutableStateOf<CallDto?>(null) }
    val session = remember { mutableStateOf<WebRtcSession?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val iceState = remember { mutableStateOf("NEW") }
    val sfuState = remember { mutableStateOf("idle") }
    val micOn = remember { mutableStateOf(true) }
    // The camera starts on only for a video call. performIncomingAnswer also forces it on after a
    // video call is accepted.
    val cameraOn = remember { mutableStateOf(enableVideo) }
    val inCallVideo = remember { mutableStateOf(enableVideo) }
    val torchOn = remember { mutableStateOf(false) }
    val onHold = remember { mutableStateOf(false) }
    val holdBusy = remember { mutableStateOf(false) }
    val holdHint = remember { mutableStateOf<String?>(null) }
    val micBeforeHold = remember { mutableStateOf(true) }
    val cameraBeforeHold = remember { mutableStateOf(enableVideo) }
    val screenSharing = remember { mutableStateOf(false) }
    val shareBusy = remember { mutableStateOf(false) }
    val shareHint = remember { mutableStateOf<String?>(null) }
    val callMinimized = remember { mutableStateOf(false) }
    val inPipMode = remember { mutableStateOf(false) }
    val pipBusy = remember { mutableStateOf(false) }
    val pipHint = remember { mutableStateOf<String?>(null) }
    // localEnded is the Compose-visible flag that recomposes the screen into its summary.
    // localEndedLatch below is the AtomicBoolean that coroutines and callbacks check for the same
    // fact.
    val localEnded = remember { mutableStateOf(false) }
    val endingBusy = remember { mutableStateOf(false) }
    val metricsSent = remember { mutableStateOf(false) }
    // 0 means media never connected. The clock effect runs only while this is above 0, and
    // freezeDurationIfNeeded reads it as the start mark.
    val connectedAtMs = remember { mutableLongStateOf(0L) }
    val finalDurationSec = remember { mutableLongStateOf(0L) }
    val acceptedAtMs = remember { mutableLongStateOf(0L) }
    val callStartedAtMs = remember { mutableLongStateOf(0L) }
    val firstMediaAtMs = remember { mutableLongStateOf(0L) }
    val elapsedSec = remember { mutableLongStateOf(0L) }
    // 0 means no star chosen yet. submitQualityRating stores values clamped to 1..5, and
    // retryEndRatingHonesty ignores anything outside that range.
    val qualityRating = remember { mutableStateOf(0) }
    val ratingSubmitted = remember { mutableStateOf(false) }
    val ratingInfo = remember { mutableStateOf<String?>(null) }
    val ratingBusy = remember { mutableStateOf(false) }
    val ratingError = remember { mutableStateOf<String?>(null) }
    val endActionBusy = remember { mutableStateOf<String?>(null) }
    val endActionError = remember { mutableStateOf<String?>(null) }
    val reconnectHint = remember { mutableStateOf<String?>(null) }
    val reconnectBusy = remember { mutableStateOf(false) }
    val hdUatLine = remember { mutableStateOf<String?>(null) }
    val audioRouteHint = remember { mutableStateOf<String?>(null) }
    val audioRouteBusy = remember { mutableStateOf(false) }
    val audioRoutesAvailable = remember { mutableStateOf<List<CallAudioRoute>>(emptyList()) }
    val audioRoute = remember { mutableStateOf(CallAudioRoute.EARPIECE) }
    val noiseSuppressionOn = remember { mutableStateOf(true) }
    val echoCancellationOn = remember { mutableStateOf(true) }
    val noiseBusy = remember { mutableStateOf(false) }
    val noiseHint = remember { mutableStateOf<String?>(null) }
    val incomingActionError = remember { mutableStateOf<String?>(null) }
    val incomingActionBusy = remember { mutableStateOf<String?>(null) }
    val incomingRetryKind = remember { mutableStateOf<String?>(null) }
    val declineMessageBusy = remember { mutableStateOf(false) }
    val declineMessageError = remember { mutableStateOf<String?>(null) }
    val acceptInFlight = remember { mutableStateOf(false) }
    // Read once, at first composition, from the real grants. The permission launcher's callback
    // refreshes it after each dialog.
    val permissionsReady = remember { mutableStateOf(callPermissionsGranted(context, enableVideo)) }
    val answerAfterPerms = remember { mutableStateOf(false) }
    val showCallPermRationale = remember { mutableStateOf(false) }
    val sfuConnectRequested = remember { mutableStateOf(false) }
    val moreOpen = remember { mutableStateOf(false) }
    val cameraTorchRetryKind = remember { mutableStateOf<String?>(null) }
    val cameraTorchBusy = remember { mutableStateOf<String?>(null) }
    val cameraTorchHint = remember { mutableStateOf<String?>(null) }
    val networkQualityBadge = remember { mutableStateOf<CallNetworkQualityBadge?>(null) }
    val callChromeCollapsed = remember { mutableStateOf(false) }
    val pendingCameraUpgrade = remember { mutableStateOf(false) }
    val callPermCameraOnly = remember { mutableStateOf(false) }
    val localReactions = remember { mutableStateOf<List<CallReactionEvent>>(emptyList()) }
    val recordingActive = remember { mutableStateOf(false) }
    val captionsActive = remember { mutableStateOf(false) }
    // Signalling state shared by the realtime events, the poll and the session listener.
    val offerSent = remember { mutableStateOf(false) }
    val pendingRemoteOffer = remember { mutableStateOf<String?>(null) }
    val offerApplied = remember { mutableStateOf(false) }
    val offerApplyInFlight = remember { mutableStateOf(false) }
    val pendingRemoteAnswer = remember { mutableStateOf<String?>(null) }
    val answerApplied = remember { mutableStateOf(false) }
    val answerApplyInFlight = remember { mutableStateOf(false) }
    // Ids of server signals already applied. A signal that arrives both by realtime and by poll is
    // applied only once.
    val appliedSignalIds = remember { mutableSetOf<Long>() }
    // Keys of remote ICE candidates already handed to the session, written as
    // "candidate|mid|index".
    val appliedIceKeys = remember { mutableSetOf<String>() }
    // Remote candidates that arrived before a session existed; flushQueuedRemoteIce drains them
    // later. These three collections are plain remembered collections, not snapshot state, so
    // changing them never triggers recomposition.
    val pendingRemoteIce = remember { mutableListOf<Triple<String, String?, Int>>() }
    // The highest signal id seen so far. The poll asks only for signals after it, and the realtime
    // handler can raise it too.
    val afterId = remember { mutableLongStateOf(0L) }
    val autoIcePaused = remember { mutableStateOf(false) }
    // This budget for automatic ICE restarts (count, window start, last attempt) is kept by
    // triggerNetworkReconnect: at most 3 automatic restarts in each 45 s window.
    val autoIceRestartCount = remember { mutableIntStateOf(0) }
    val autoIceWindowStartMs = remember { mutableLongStateOf(0L) }
    val lastAutoIceRestartAt = remember { mutableLongStateOf(0L) }
    val relayRebuildTick = remember { mutableIntStateOf(0) }
    val mediaLive = remember { mutableStateOf(false) }
    val roomModeAtMediaAlive = remember { mutableLongStateOf(0L) }
    val hangupInFlight = remember { mutableStateOf(false) }

    // An AtomicBoolean, so the realtime collector, the poll loop, the session listener and
    // teardown can all check it without depending on recomposition.
    val localEndedLatch = remember { AtomicBoolean(false) }
    val leftCallNav = remember { AtomicBoolean(false) }
    val callRingPlayer = remember { CallRingPlayer(context) }
    val audioRouter = remember { CallAudioRouter(context) }
    // The adapter is created once per screen. Its callbacks write sfuState and screenSharing
    // directly, so room state reaches the UI without polling.
    val liveKitAdapter = remember {
        LiveKitSfuRoomAdapter(
            context,
            enableVideo,
            { state -> sfuState.value = state },
            onScreenShareChanged = { sharing -> screenSharing.value = sharing },
        )
    }
    // The same instance, typed as the interface that connectSfu, teardown and reconnect take.
    val sfuAdapter: SfuRoomAdapter = liveKitAdapter
    val shareTip = remember { mutableStateOf("") }
    // This launcher receives the system screen-capture consent. Denial, or a missing result
    // intent, only clears shareBusy. On consent, shareBusy stays true while runScreenShare works,
    // and afterwards any non-blank tip it wrote is copied into shareHint.
    val screenShareLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) {
            shareBusy.value = false
            return@rememberLauncherForActivityResult
        }
        shareBusy.value = true
        safeCallLaunch(scope) {
            runScreenShare(
                call.value?.uuid, isSfu, context, title, mediaMode, shareBusy, screenSharing, error, shareTip,
                liveKitAdapter, data, session, status, cameraOn, torchOn,
            )
            shareHint.value = shareTip.value.ifBlank { null }
        }
    }
    // The result map is ignored: readiness is read again from the actual grants. If the mic is
    // granted but the camera denied on a video call, readiness stays false.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionsReady.value = callPermissionsGranted(context, enableVideo)
    }

    // An outgoing call has no uuid until resolveCall returns. Effects keyed on callUuid start with
    // "" and return early, then run again once the loaded call supplies the uuid.
    val callUuid = call.value?.uuid ?: incomingCallUuid.orEmpty()
    val currentStatus = status.value
    val terminal = isTerminalCallStatus(currentStatus)
    // A call this user declined shows its summary at once; the server's "rejected" follows.
    val showEndScreen = localEnded.value || terminal || currentStatus == "declined"

    // Start (or load) the call, then the media session of a one-to-one call.
    LaunchedEffect(Unit) {
        // Available routes are read once here; a failing router leaves the list empty.
        audioRoutesAvailable.value = runCatching { audioRouter.availableRoutes() }.getOrDefault(emptyList())
        // The permission request is only launched. Creating or loading the call continues without
        // waiting for the user's answer.
        if (!permissionsReady.value) {
            permissionLauncher.launch(callPermissions(enableVideo))
        }
        // elapsedRealtime is monotonic, so duration_ms in sendMetrics cannot be skewed by
        // wall-clock changes.
        callStartedAtMs.longValue = SystemClock.elapsedRealtime()
        try {
            // Blank ids are passed as null. resolveCall gets the incoming uuid for a callee, or
            // the conversation and callee for a caller; its second result is ignored.
            val (dto, _) = resolveCall(
                incomingCallUuid?.takeIf { it.isNotBlank() }, calls,
                conversationUuid.takeIf { it.isNotBlank() }, mediaMode, calleeId, roomMode,
            )
            call.value = dto
            // A null server status is treated as "ringing". The merge keeps a local end or a live
            // status from being rolled back by that value.
            status.value = mergeRemoteCallStatus(localEndedLatch, localEnded, status, iceState, dto.status ?: "ringing")
                ?: status.value
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any failure to start or load sets "failed". That status is terminal, so the terminal
            // effect below tears down and the end summary shows.
            error.value = humanCallError(e.message)
            status.value = "failed"
        }
    }

    // The permission request of the call's own actions (answer, camera).
    LaunchedEffect(showCallPermRationale.value) {
        if (showCallPermRationale.value) {
            showCallPermRationale.value = false
            // The camera is requested for a video call, or when callPermCameraOnly asks for it
            // during an audio call.
            permissionLauncher.launch(callPermissions(enableVideo || callPermCameraOnly.value))
        }
    }

    // Ring while the call rings: ringback for the caller, the ringtone for the callee.
    LaunchedEffect(currentStatus) {
        // The ring player follows each status change. A failure is only logged, so ringing can
        // never break the call flow.
        runCatching {
            // The loaded call's caller id is used when present, otherwise the callee id passed in.
            callRingPlayer.sync(currentStatus, isCaller, prefs, call.value?.callerId ?: calleeId)
        }.onFailure { Log.w("CallScreen", "ring: ${it.message}") }
        // Only the first time "accepted" is seen is recorded. performIncomingAnswer may already
        // have set this mark when the accept request succeeded.
        if (currentStatus == "accepted" && acceptedAtMs.longValue == 0L) {
            acceptedAtMs.longValue = SystemClock.elapsedRealtime()
        }
        // This user's decline went through: the call ends as the server has it ("rejected").
        if (currentStatus == "declined" && callUuid.isNotBlank()) {
            // The server is asked once. Only a terminal status from it replaces "declined". A
            // failed fetch or a non-terminal status leaves "declined", which still shows the
            // summary through showEndScreen.
            runCatching { calls.get(callUuid) }.getOrNull()?.status
                ?.takeIf { isTerminalCallStatus(it) }
                ?.let { status.value = it }
        }
    }

    // The media session of a one-to-one call: the caller creates it (and its offer) once the call
    // exists, the callee once it has answered. Without the media layer this fails and the error
    // is shown; the call itself goes on.
    val wantsSession = !isSfu && callUuid.isNotBlank() && !terminal && !localEnded.value &&
        (isCaller || currentStatus in listOf("connecting", "accepted", "connected"))
    // The effect is keyed on the boolean, so it runs when wantsSession becomes true, for the
    // caller once the call exists and for the callee once it has answered.
    LaunchedEffect(wantsSession) {
        // The null check keeps a second session from being built if wantsSession flips off and
        // back on.
        if (!wantsSession || session.value != null) return@LaunchedEffect
        // The listener gets the same signalling state objects used by the realtime handler and the
        // poll, so all three see the same offer, answer and ICE flags. callUuid is passed twice.
        val listener = CallRtcListener(
            calls, callUuid, mediaMode, offerSent, session, error, scope, pendingRemoteOffer, offerApplied,
            offerApplyInFlight, isCaller, status, pendingRemoteIce.sameList(), appliedIceKeys, answerApplied,
            answerApplyInFlight, localEndedLatch, enableVideo, callUuid, iceState, connectedAtMs, firstMediaAtMs,
            reconnectHint, reconnectBusy, cameraOn, screenSharing, onHold, call, autoIcePaused, autoIceRestartCount,
            autoIceWindowStartMs, relayRebuildTick, pendingRemoteAnswer, lastAutoIceRestartAt, torchOn, context, title,
        )
        try {
            // If fetching ICE servers fails, the session is still built, with no servers.
            val ice = runCatching { calls.iceServers() }.getOrDefault(emptyList())
            val created = WebRtcSession(context, ice, enableVideo, listener)
            session.value = created
            // The caller creates its offer at once. The callee applies a remote offer already
            // buffered by the realtime handler or the poll; if none has arrived yet, nothing is
            // applied here.
            if (isCaller) created.createOffer() else pendingRemoteOffer.value?.let { created.handleRemoteOffer(it) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Only the error text is set. The status is left as it is, so the call screen stays
            // up.
            Log.w("CallScreen", "media session failed: $e")
            error.value = humanCallError(e.message ?: e.toString())
        }
    }

    // The room of a group call, once joined.
    LaunchedEffect(isSfu, currentStatus, sfuConnectRequested.value) {
        // The room is joined only while sfuState is "idle", so a status change during an attempt
        // already running does not start a second join.
        if (!isSfu || callUuid.isBlank() || terminal || sfuState.value != "idle") return@LaunchedEffect
        // A callee joins only after performIncomingAnswer sets sfuConnectRequested; the caller
        // joins as soon as the call is loaded.
        if (!isCaller && !sfuConnectRequested.value) return@LaunchedEffect
        val dto = call.value ?: return@LaunchedEffect
        // A failed join only shows the error. connectSfu itself reports "connecting" or
        // "needs_livekit_keys" through the callback.
        runCatching { connectSfu(calls, dto, mediaMode, sfuAdapter) { state -> sfuState.value = state } }
            .onFailure { error.value = humanCallError(it.message) }
    }

    // Realtime call events of this call: status and signals.
    LaunchedEffect(callUuid) {
        // Skipped until a uuid exists. When callUuid changes from "" to the loaded uuid, the
        // effect restarts and collects again.
        if (callUuid.isBlank()) return@LaunchedEffect
        // collect never returns on its own. It runs until this effect is cancelled by a key change
        // or by leaving the composition.
        realtime.events.collect { event ->
            handleRealtimeCallEvent(
                event, callUuid, localEndedLatch, scope, status, localEnded, iceState, appliedSignalIds, isCaller,
                appliedIceKeys, pendingRemoteIce.sameList(), pendingRemoteOffer, offerApplied, pendingRemoteAnswer,
                answerApplied, session, afterId,
            )
        }
    }

    // The poll beside the realtime events: the call's status and the signals after the last one.
    LaunchedEffect(callUuid) {
        if (callUuid.isBlank()) return@LaunchedEffect
        // The loop stops when the call ends locally, when the status turns terminal, or when the
        // effect is cancelled.
        while (isActive && !localEndedLatch.get() && !isTerminalCallStatus(status.value)) {
            // A failing fetch is ignored and the next round tries again after the delay.
            runCatching { calls.get(callUuid) }.onSuccess { dto ->
                call.value = dto
                status.value = mergeRemoteCallStatus(localEndedLatch, localEnded, status, iceState, dto.status)
                    ?: status.value
            }
            if (!isTerminalCallStatus(status.value)) {
                // Signals are asked for only after afterId, and not at all once the refreshed
                // status is terminal.
                runCatching { calls.pollSignals(callUuid, afterId.longValue) }.onSuccess { res ->
                    res.signals.forEach { sig ->
                        val payload = sig.payload?.let { Gson().toJsonTree(it).asJsonObject }
                        applySignalJson(
                            appliedSignalIds, isCaller, appliedIceKeys, pendingRemoteIce, pendingRemoteOffer,
                            offerApplied, pendingRemoteAnswer, answerApplied, session, sig.type, payload, sig.id,
                        )
                        // afterId keeps the highest id seen. For ids 7, 9, 8 in one batch, it ends
                        // at 9, so the next poll starts after 9.
                        val sid = sig.id
                        if (sid != null && sid > afterId.longValue) afterId.longValue = sid
                    }
                }
            }
            // 1.5 s between poll rounds, whatever the outcome of the requests.
            delay(1500L)
        }
    }

    // The call ended on the other side (or on the server): tear down and show the summary.
    LaunchedEffect(terminal) {
        // The latch check means a call this user already ended locally is not torn down a second
        // time when the server's terminal status arrives.
        if (terminal && !localEndedLatch.get()) {
            transitionToEndScreen(
                localEndedLatch, callRingPlayer, callUuid, scope, localEnded, iceState, call, context, session,
                sfuAdapter, mediaLive, connectedAtMs, roomModeAtMediaAlive, status, hangupInFlight, calls, mediaMode,
                roomMode, metricsSent, acceptedAtMs, callStartedAtMs, firstMediaAtMs, qualityRating, ratingSubmitted,
                ratingInfo, "remote", status.value,
            )
        }
    }

    // The call's clock, from the moment media connected.
    LaunchedEffect(connectedAtMs.longValue, showEndScreen) {
        // The clock ticks once per second while media is connected and the summary is not shown.
        // The effect restarts whenever the start mark or showEndScreen changes.
        while (isActive && connectedAtMs.longValue > 0L && !showEndScreen) {
            // Whole seconds since connection. Connected at 10,000 ms and now 75,500 ms gives 65 s,
            // shown as "1:05". The coerce keeps it at 0 or above.
            elapsedSec.longValue = ((SystemClock.elapsedRealtime() - connectedAtMs.longValue) / 1000L).coerceAtLeast(0L)
            delay(1000L)
        }
    }

    // Leaving the screen frees the ring, then CallScreenDispose tears the call down (ending it on the
    // server while still live); its requests run on a scope that outlives the screen's.
    DisposableEffect(Unit) {
        // The ring player is released when the screen leaves, whether the call ended or the user
        // navigated away.
        onDispose { runCatching { callRingPlayer.release() } }
    }
    DisposableEffect(Unit) {
        // A new scope with SupervisorJob on Dispatchers.IO is handed over. It is not tied to the
        // composition, so teardown requests can still run after the screen's own scope is
        // cancelled.
        CallScreenDispose(
            sfuAdapter, context, audioRouter, CoroutineScope(SupervisorJob() + Dispatchers.IO), call, status, session,
            mediaMode, roomMode, metricsSent, iceState, acceptedAtMs, callStartedAtMs, firstMediaAtMs, connectedAtMs, calls,
        )
    }

    // Back minimizes only a live call and only before the summary. In every other state, back
    // falls through to the normal navigation.
    BackHandler(enabled = !showEndScreen && canMinimizeCallStatus(currentStatus)) { callMinimized.value = true }

    // Hold is checked first, so a held, connected call shows "On hold" instead of its clock.
    val statusLabel = when {
        onHold.value -> "On hold"
        currentStatus == "starting" -> "Calling\u2026"
        currentStatus == "ringing" -> if (isCaller) "Ringing\u2026" else "Incoming ${if (enableVideo) "video" else "voice"} call"
        currentStatus == "connecting" || currentStatus == "accepted" -> "Connecting\u2026"
        // A connected call shows its clock as m:ss, for example "0:00" right after connecting.
        currentStatus == "connected" -> formatDuration(elapsedSec.longValue).ifBlank { "Connected" }
        currentStatus == "reconnecting" -> "Reconnecting\u2026"
        currentStatus == "declined" || currentStatus == "rejected" -> "Declined"
        currentStatus == "missed" -> "Missed call"
        currentStatus == "failed" -> "Call failed"
        else -> "Call ended"
    }
    // connectedish covers the live statuses; ringingIn covers a callee still ringing or
    // connecting; the answer chrome hides as soon as an accept is in flight, so the buttons cannot
    // be tapped twice.
    val connectedish = currentStatus in listOf("accepted", "connected", "reconnecting")
    val ringingIn = !isCaller && currentStatus in listOf("ringing", "connecting")
    val showAnswerChrome = !isCaller && currentStatus == "ringing" && !acceptInFlight.value
    // Read from the current configuration, so a rotation recomposes with the new value.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // All state objects are passed by reference, so the content's handlers write straight into the
    // same state these effects watch. The result of CallScreenContent is invoked at once, and a
    // blank conversation uuid falls back to the loaded call's.
    CallScreenContent(
        title, statusLabel, showEndScreen, isSfu, calleeId, enableVideo, callMinimized, status, micOn, pipHint,
        onHold, screenSharing, pipBusy, inPipMode, error, liveKitAdapter, holdHint, session, localEndedLatch,
        callRingPlayer, callUuid, scope, localEnded, iceState, call, context, sfuAdapter, connectedAtMs,
        finalDurationSec, endingBusy, calls, mediaMode, roomMode, metricsSent, acceptedAtMs, callStartedAtMs,
        firstMediaAtMs, qualityRating, ratingSubmitted, ratingInfo, elapsedSec, ratingBusy, ratingError,
        endActionBusy, endActionError, conversationUuid.ifBlank { call.value?.conversationUuid.orEmpty() },
        leftCallNav, onKeepChatting, onEnded, onCallBack, connectedish, isLandscape, localReactions.value,
        showAnswerChrome, ringingIn, reconnectHint, hdUatLine, inCallVideo, audioRouteHint, holdBusy, sfuState,
        micBeforeHold, cameraOn, cameraBeforeHold, torchOn, audioRouter, audioRouteBusy, audioRoutesAvailable,
        audioRoute, noiseSuppressionOn, echoCancellationOn, incomingActionError, declineMessageBusy,
        incomingActionBusy, incomingRetryKind, declineMessageError, acceptInFlight, permissionsReady,
        answerAfterPerms, showCallPermRationale, sfuConnectRequested, moreOpen, noiseBusy, noiseHint,
        recordingActive, captionsActive, cameraTorchRetryKind, cameraTorchBusy, cameraTorchHint,
        networkQualityBadge, callChromeCollapsed, pendingCameraUpgrade, callPermCameraOnly, screenShareLauncher,
        shareBusy, shareHint, localReactions,
    )()
}

// The live statuses from which the call can be minimized (as canMinimizeCall says).
private fun canMinimizeCallStatus(status: String): Boolean = status in setOf("accepted", "connected", "reconnecting")

// The microphone, and the camera for a video call.
private fun callPermissions(video: Boolean): Array<String> =
    if (video) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA) else arrayOf(Manifest.permission.RECORD_AUDIO)

/**
 * True only when every permission in the list is granted; for video that means both the microphone
 * and the camera.
 */
private fun callPermissionsGranted(context: Context, video: Boolean): Boolean =
    callPermissions(video).all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

// The one queue of remote ICE candidates, handed to the parts that spell its element type differently.
@Suppress("UNCHECKED_CAST")
private fun <T> MutableList<*>.sameList(): MutableList<T> = this as MutableList<T>

/**
 * While a hold switch is in flight, the busy tip and status are shown and the request is dropped.
 * Otherwise every state is handed to toggleCallHold as it stands.
 */
internal fun retryHoldHonesty(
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
    if (isHoldSwitching(holdSwitching)) {
        writeHoldTip(holdTip, CallHoldHonesty.softTip(busy = true))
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
 * The adapter's own error always counts. Otherwise the status message must equal one of these
 * raise-hand messages exactly, so any change to a message text written elsewhere has to be made
 * here too.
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

/**
 * The adapter error and the tip are always cleared. The shared status message is cleared only when
 * it is a raise-hand one, so an unrelated message on the same line survives.
 */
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

/**
 * The gates run in this order: group call, room connected, no update in flight. Each gate that
 * fails writes its own message and tip and stops before the adapter is touched.
 */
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
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(notSfu = true))
        return
    }
    val sfu = readSfuState(sfuState)
    // Any room state other than "connected" blocks the toggle. The message and tip are chosen for
    // that exact state by CallRaiseHandHonesty.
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
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(busy = true))
        return
    }
    adapter?.clearHandRaiseError()
    writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(busy = true))
    // A null adapter counts as failure, because only an explicit true passes the comparison.
    val ok = adapter?.toggleHandRaised() == true
    Log.i(
        "MessengerCall",
        "CALLFIX C-T28 raiseHand toggle ok=$ok sfu=${readSfuState(sfuState)}",
    )
    if (!ok) {
        writeStatusMessage(
            statusMessage,
            readHandRaiseError(raiseError) ?: "Couldn’t update raise-hand.",
        )
        writeRaiseTip(
            raiseTip,
            CallRaiseHandHonesty.softErrorTip(readStatusMessage(statusMessage)),
        )
    } else {
        // On success the status line is cleared, but the tip stays in its busy form.
        writeStatusMessage(statusMessage, null)
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(busy = true))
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
    // While an update is in flight the retry is refused. Otherwise the error and tip are cleared
    // and the full toggle runs again, including every gate.
    if (isHandRaiseUpdating(updating)) {
        writeStatusMessage(statusMessage, "Hand raise still updating…")
        writeRaiseTip(raiseTip, CallRaiseHandHonesty.softTip(busy = true))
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
 * Exact matches only, so the camera and torch messages written in flipInCallCamera and
 * toggleInCallTorch must stay word for word equal to these.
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
    // The status message is cleared only when it is a camera or torch one. The tip and the pending
    // action are always cleared, so a later retry has nothing left to repeat.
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
    // The action is recorded before any gate, so retryCameraTorchHonesty repeats a flip even when
    // this attempt was refused.
    writePendingAction(pendingAction, "flip")
    // Flip and torch share one in-progress slot, so a torch switch in flight also blocks a flip.
    if (readFlipInProgress(flipInProgress) != null) {
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(busyFlip = true))
        writeStatusMessage(statusMessage, "Still flipping camera…")
        return
    }
    // The flip needs a video call, either by the passed flag or by the live video state.
    if (!videoEnabled && !isVideoCall(videoCallState)) {
        writeStatusMessage(statusMessage, "Flip / Torch need a video call.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(notVideo = true))
        return
    }
    // Only the live statuses allow a flip; ringing and connecting do not.
    if (readCallState(callState) !in listOf("accepted", "connected", "reconnecting")) {
        writeStatusMessage(statusMessage, "Join the call before flipping the camera.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(notJoined = true))
        return
    }
    if (isInPip(inPipState)) {
        writeStatusMessage(statusMessage, "Exit PiP before Flip / Torch.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(pip = true))
        return
    }
    if (isMinimized(minimizedState)) {
        writeStatusMessage(statusMessage, "Expand the call before Flip / Torch.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(mini = true))
        return
    }
    if (isPaused(pausedState)) {
        writeStatusMessage(statusMessage, "Resume the call before Flip / Torch.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(hold = true))
        return
    }
    if (isScreenSharing(screenSharingState)) {
        writeStatusMessage(statusMessage, "Stop screen share first to flip the camera.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(share = true))
        return
    }
    if (!isCameraOn(cameraOnState)) {
        writeStatusMessage(statusMessage, "Turn the camera on to flip.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(cameraOff = true))
        return
    }
    // A group call needs the room adapter and a one-to-one call needs its WebRTC session. Either
    // one missing gives the same "isn't ready" message.
    if (sfuMode && adapter == null) {
        writeStatusMessage(statusMessage, "Camera isn’t ready — wait until Connected.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(empty = true))
        return
    }
    if (!sfuMode && readWebRtcSession(webRtcSessionState) == null) {
        writeStatusMessage(statusMessage, "Camera isn’t ready — wait until Connected.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(empty = true))
        return
    }
    writeFlipInProgress(flipInProgress, "flip")
    writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(busyFlip = true))
    // Any exception from the camera switch becomes a failure result. A null adapter or session
    // here yields success, because no exception is thrown.
    val result = runCatching {
        if (sfuMode) {
            adapter?.flipCamera()
        } else {
            readWebRtcSession(webRtcSessionState)?.flipCamera()
        }
    }
    // On failure the in-progress slot is freed, but the pending "flip" stays, so Retry repeats the
    // flip.
    if (result.isFailure) {
        writeStatusMessage(statusMessage, "Couldn’t flip camera — try again.")
        writeFlipTip(flipTip, CallCameraTorchHonesty.softTip(flipFailed = true))
        writeFlipInProgress(flipInProgress, null)
        return
    }
    writeFlipPending(flipPending, false)
    // A missing camera source counts as the front camera.
    writeFlipTip(
        flipTip,
        CallCameraTorchHonesty.softTip(
            front = if (sfuMode) adapter?.isUsingFrontCamera != false else readWebRtcSession(webRtcSessionState)?.isUsingFrontCamera != false,
            isSfu = sfuMode,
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
        // Only these exact messages, together with the pending action, are cleared. For example,
        // "Turn the camera on to use the torch." passes the substring check above but is not in
        // this list, so it stays.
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
    // The shared slot is freed at the end of a successful flip, so the next flip or torch request
    // can proceed.
    writeFlipInProgress(flipInProgress, null)
}

/**
 * Each helper here only reads or assigns the value of the state it is given.
 */
private fun isHoldSwitching(state: MutableState<Boolean>): Boolean = state.value

private fun writeHoldTip(state: MutableState<String?>, value: String?) { state.value = value }

private fun writeStatusMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun readStatusMessage(state: MutableState<String?>): String? = state.value

private fun readHandRaiseError(state: State<String?>): String? = state.value

private fun writeRaiseTip(state: MutableState<String?>, value: String?) { state.value = value }

private fun readSfuState(state: MutableState<String>): String = state.value

private fun isHandRaiseUpdating(state: State<Boolean>): Boolean = state.value

private fun writeFlipTip(state: MutableState<String?>, value: String?) { state.value = value }

private fun writePendingAction(state: MutableState<String?>, value: String?) { state.value = value }

private fun readFlipInProgress(state: MutableState<String?>): String? = state.value

private fun writeFlipInProgress(state: MutableState<String?>, value: String?) { state.value = value }

private fun writeFlipPending(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isVideoCall(state: MutableState<Boolean>): Boolean = state.value

private fun readCallState(state: MutableState<String>): String = state.value

private fun isInPip(state: MutableState<Boolean>): Boolean = state.value

private fun isMinimized(state: MutableState<Boolean>): Boolean = state.value

private fun isPaused(state: MutableState<Boolean>): Boolean = state.value

private fun isScreenSharing(state: MutableState<Boolean>): Boolean = state.value

private fun isCameraOn(state: MutableState<Boolean>): Boolean = state.value

private fun readWebRtcSession(state: MutableState<WebRtcSession?>): WebRtcSession? = state.value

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
    // The action is recorded as "torch" before any gate, so a retry repeats the torch toggle even
    // after a refusal.
    pendingAction.value = "torch"
    // Any switch in flight, flip or torch, blocks the torch, because both use the same slot.
    if (switchingTarget.value != null) {
        torchTip.value = CallCameraTorchHonesty.softTip(
            busyTorch = true,
        )
        statusMessage.value = "Still switching torch…"
        return
    }
    // Unlike the flip, there is no check here for call status, PiP or minimized. Only video, hold,
    // screen share and camera-on gate the torch.
    if (!videoCall && !videoCallActive.value) {
        statusMessage.value = "Flip / Torch need a video call."
        torchTip.value = CallCameraTorchHonesty.softTip(notVideo = true)
        return
    }
    if (callPaused.value) {
        statusMessage.value = "Resume the call before Flip / Torch."
        torchTip.value = CallCameraTorchHonesty.softTip(pip = true)
        return
    }
    if (screenSharing.value) {
        statusMessage.value = "Torch isn’t available while screen sharing."
        torchTip.value = CallCameraTorchHonesty.softTip(share = true)
        return
    }
    if (!cameraOn.value) {
        statusMessage.value = "Turn the camera on to use the torch."
        torchTip.value = CallCameraTorchHonesty.softTip(cameraOff = true)
        return
    }

    // The request is the opposite of the current torch state: on when off, off when on.
    val wantOn = !torchOn.value
    switchingTarget.value = "torch"
    torchTip.value = CallCameraTorchHonesty.softTip(busyTorch = true)
    // Only an explicit true from the adapter or the session counts as applied. Exceptions and null
    // owners both give false.
    val applied = runCatching {
        if (isSfu) {
            sfuAdapter?.setTorch(wantOn) == true
        } else {
            webRtcSession.value?.setTorch(wantOn) == true
        }
    }.getOrDefault(false)
    // The torch state is updated only after the owner confirmed it. A torch message on the status
    // line, or the "Flip to the rear" advice, is then cleared with the pending action.
    if (applied) {
        torchOn.value = wantOn
        torchTip.value = CallCameraTorchHonesty.softTip(
            front = false,
            isSfu = isSfu,
            torchOn = wantOn,
        )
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
        if (wantOn) {
            // A missing adapter or session counts as the front camera.
            val frontCamera = if (isSfu) {
                sfuAdapter?.isUsingFrontCamera != false
            } else {
                webRtcSession.value?.isUsingFrontCamera != false
            }
            // Turning the torch on failed. On the front camera, or when the camera owner is
            // missing, the advice is to flip to the rear. On the rear camera, the device is
            // reported as not supporting the torch.
            statusMessage.value = if (frontCamera) {
                "Flip to the rear camera to use the torch."
            } else {
                "Torch not supported on this device (OEM / SDK)."
            }
            torchTip.value = CallCameraTorchHonesty.softTip(
                unsupported = !frontCamera,
                front = frontCamera,
                error = true,
            )
        } else {
            // Turning the torch off failed, yet the state is set to off anyway and the pending
            // action is dropped, so no retry is offered.
            torchOn.value = false
            torchTip.value = CallCameraTorchHonesty.softPartial()
            pendingAction.value = null
        }
    }
    // The slot is freed on every path past the gates, whatever the outcome.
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
    callState: MutableState<String>,
    inPip: MutableState<Boolean>,
    minimized: MutableState<Boolean>,
) {
    // Only a pending "torch" repeats the torch. Any other value, including null, repeats the
    // camera flip.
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
            videoEnabled = videoCall,
            sfuMode = isSfu,
            adapter = sfuAdapter,
            pendingAction = pendingAction,
            flipInProgress = switchingTarget,
            flipTip = torchTip,
            statusMessage = statusMessage,
            videoCallState = videoCallActive,
            callState = callState,
            inPipState = inPip,
            minimizedState = minimized,
            pausedState = callPaused,
            screenSharingState = screenSharing,
            cameraOnState = cameraOn,
            webRtcSessionState = webRtcSession,
            flipPending = torchOn,
        )
    }
}

/**
 * True only for the three live statuses; ringing, connecting and every terminal status cannot be
 * minimized.
 */
internal fun canMinimizeCall(callState: MutableState<String>): Boolean {
    val status = callState.value ?: return false
    return status in setOf("accepted", "connected", "reconnecting")
}

private fun dismissQualityBadgeHonesty(
    badgeError: MutableState<Boolean>,
    qualityBadgeShown: MutableState<Boolean>,
) {
    // Both the error flag and the shown flag are reset, so the quality badge strip disappears.
    badgeError.value = false
    qualityBadgeShown.value = false
}

private fun dismissAdaptHonesty(
    adaptTip: MutableState<String?>,
    adaptShown: MutableState<Boolean>,
    adaptBlocked: MutableState<Boolean>,
) {
    // The tip and both flags are reset together, hiding the adaptive-bitrate strip.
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
    // Any status message that contains "Stats" is cleared, along with the literal "Still
    // collecting…". Other messages stay.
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
    // The gates run in this order: busy, PiP, minimized, hold, live status. The busy gate changes
    // only the tip and leaves the status message alone.
    if (statsInProgress.value) {
        statsTip.value = CallStatsHonesty.softTip(busy = true)
        return
    }
    if (inPip.value) {
        statusMessage.value = "Exit PiP before viewing Stats"
        statsTip.value = CallStatsHonesty.softTip(pip = true)
        return
    }
    if (minimized.value) {
        statusMessage.value = "Expand the call before viewing Stats"
        statsTip.value = CallStatsHonesty.softTip(mini = true)
        return
    }
    if (callPaused.value) {
        statusMessage.value = "Resume the call before viewing Stats"
        statsTip.value = CallStatsHonesty.softTip(hold = true)
        return
    }
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        statusMessage.value = "Join the call before opening Stats"
        statsTip.value = CallStatsHonesty.softTip(idle = true)
        return
    }
    // The in-progress flag is set and cleared within this same synchronous call, so it blocks only
    // re-entry while the toggle runs.
    statsInProgress.value = true
    // Stats on turns them off and drops the snapshot. Stats off turns them on with an empty
    // snapshot, so collection starts fresh.
    if (statsActive.value) {
        statsActive.value = false
        qualitySnapshot.value = null
        statsTip.value = CallStatsHonesty.softTip(cleared = true)
        statsInProgress.value = false
        return
    }
    statsActive.value = true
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
        statsTip.value = CallStatsHonesty.softTip(busy = true)
        return
    }
    if (inPip.value) {
        statsTip.value = CallStatsHonesty.softTip(pip = true)
        statusMessage.value = "Exit PiP before viewing Stats"
        return
    }
    if (minimized.value) {
        statsTip.value = CallStatsHonesty.softTip(mini = true)
        statusMessage.value = "Expand the call before viewing Stats"
        return
    }
    if (callPaused.value) {
        statsTip.value = CallStatsHonesty.softTip(hold = true)
        statusMessage.value = "Resume the call before viewing Stats"
        return
    }
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        statsTip.value = CallStatsHonesty.softTip(idle = true)
        statusMessage.value = "Join the call before opening Stats"
        return
    }
    // Unlike the toggle, a retry always leaves stats on. It clears both the current and the
    // previous snapshot and bumps both retry counters.
    statsInProgress.value = true
    statsActive.value = true
    qualitySnapshot.value = null
    previousSnapshot.value = null
    statsTip.value = CallStatsHonesty.softTip(collecting = true)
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
    // Nothing happens while the badge is already shown. A call that is not live sets only the
    // error flag.
    if (qualityBadgeShown.value) return
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        badgeError.value = true
        return
    }
    qualityBadgeShown.value = true
    badgeError.value = false
    // The badge restarts from UNKNOWN with both snapshots cleared. The retry counter is bumped so
    // a new measurement can begin.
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
    // When the strip is already shown, only the stats-error tip is written again. The gates after
    // it run in this order: live call, video, hold.
    if (adaptShown.value) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(statsError = true)
        return
    }
    val liveCall = callState.value in setOf("accepted", "connected", "reconnecting")
    if (!liveCall) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(idle = true)
        return
    }
    if (!videoCall) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(audioOnly = true)
        return
    }
    if (callPaused.value) {
        adaptTip.value = CallAdaptiveBitrateHonesty.softTip(onHold = true)
        return
    }
    // The retry marks the strip shown, clears both snapshots and bumps both counters, so the
    // adaptive and quality views restart together.
    adaptShown.value = true
    adaptTip.value = CallAdaptiveBitrateHonesty.softTip(statsError = true)
    previousSnapshot.value = null
    qualitySnapshot.value = null
    adaptRetryCount.value += 1
    qualityRetryCount.value += 1
}

internal fun enterPip(
    context: Context,
    callState: MutableState<String>,
    withVideo: Boolean,
    autoEnter: Boolean,
): Boolean {
    // Only a live call can enter PiP, and only from an Activity context; every other case returns
    // false before any system call.
    val canEnter = canMinimizeCall(callState)
    if (!canEnter) return false
    val activity = context as? Activity ?: return false
    // Exceptions from the system calls, such as a device without PiP support, become false.
    // Otherwise the return value of enterPictureInPictureMode is passed back.
    return runCatching {
        val params = ActiveCallPip.buildParamsAutoEnter(
            video = withVideo,
            autoEnter = autoEnter,
        )
        activity.setPictureInPictureParams(params)
        activity.enterPictureInPictureMode(params)
    }.getOrDefault(false)
}

// True when the status line holds a PiP / mini player failure message.
internal fun pipHonestyFailed(statusMessage: MutableState<String?>): Boolean {
    // Exact messages match first. Substring matches then catch variants of the same texts.
    val message = statusMessage.value ?: return false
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

internal fun dismissPipHonesty(
    pipTip: MutableState<String?>,
    statusMessage: MutableState<String?>,
) {
    // The tip is always cleared. Any status message about PiP or the mini player is cleared too;
    // other messages stay.
    pipTip.value = null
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
    // The gates run in this order: switching, not live, already in PiP, already mini. Only
    // "already mini" leaves the status message untouched.
    if (callPipSwitching.value) {
        statusText.value = "Still switching PiP / mini player…"
        pipHonestyTip.value =
            CallIcePipHonesty.softPipTip(busy = true)
        return
    }
    if (!canMinimizeCall(callStatus)) {
        statusText.value = "Join the call before minimizing."
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(notJoined = true)
        return
    }
    if (callPipMode.value) {
        statusText.value = "Already in picture-in-picture."
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(alreadyPip = true)
        return
    }
    if (callMiniMode.value) {
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(alreadyMini = true)
        return
    }
    // The switching flag holds from here until one of the exits below clears it.
    callPipSwitching.value = true
    pipHonestyTip.value = CallIcePipHonesty.softPipTip(busy = true)
    // At most one branch runs. The first matching PiP or mini message is cleared.
    when {
        statusText.value?.contains("PiP", ignoreCase = true) == true -> statusText.value = null
        statusText.value?.contains("mini", ignoreCase = true) == true -> statusText.value = null
        statusText.value?.contains("minimiz", ignoreCase = true) == true -> statusText.value = null
    }
    // When the ICE hint is showing, the tip asks for a recheck. The video paths below replace it.
    if (pipHonestyIceShown.value) {
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(recheckAfterIce = true)
    }

    val preflight = ActiveCallPip.preflightHonesty(isVideo)
    // Video calls try system PiP. Without an Activity, or when the system refuses, they fall back
    // to the in-app mini player.
    if (isVideo) {
        if (context !is Activity) {
            statusText.value = "Can't open PiP — call window missing."
            callMiniMode.value = true
            pipHonestyTip.value = CallIcePipHonesty.softPipTip(empty = true)
            callPipSwitching.value = false
            return
        }
        // isConnected is passed on as the PiP auto-enter flag.
        val enteredPip = enterPip(context, callStatus, isVideo, isConnected)
        if (enteredPip) {
            callMiniMode.value = false
            statusText.value = null
            pipHonestyTip.value = CallIcePipHonesty.softPipTip(soft = true)
            callPipSwitching.value = false
            return
        }
        statusText.value = "System PiP refused — in-app mini player (OEM Partial)."
        callMiniMode.value = true
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(oem = true)
        callPipSwitching.value = false
        return
    }

    // Audio-only calls always use the in-app mini player. When the preflight check returns text,
    // that text leads the tip.
    callMiniMode.value = true
    statusText.value = null
    pipHonestyTip.value =
        preflight?.let { "$it · PiP / mini · Partial until OEM PiP live prove · not WhatsApp / WA call parity" }
            ?: CallIcePipHonesty.softPipTip()
    callPipSwitching.value = false
}

internal fun retryPipHonesty(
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
    // This busy check runs before minimizeCall, which checks the same flag again.
    if (callPipSwitching.value) {
        statusText.value = "Still switching PiP / mini player…"
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(busy = true)
        return
    }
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
    if (callPipSwitching.value) {
        pipHonestyTip.value = CallIcePipHonesty.softPipTip(busy = true)
        return
    }
    // Outside the mini player and PiP there is nothing to expand, so only the tip is cleared.
    if (!callMiniMode.value && !callPipMode.value) {
        pipHonestyTip.value = null
        return
    }
    callPipSwitching.value = true
    pipHonestyTip.value = CallIcePipHonesty.softPipTip(expanding = true)
    // Only the mini flag is reset here; the PiP flag is left unchanged. The expanding tip is set
    // and cleared again within this same call.
    callMiniMode.value = false
    when {
        statusText.value?.contains("PiP", ignoreCase = true) == true -> statusText.value = null
        statusText.value?.contains("mini", ignoreCase = true) == true -> statusText.value = null
        statusText.value?.contains("Expand", ignoreCase = true) == true -> statusText.value = null
    }
    pipHonestyTip.value = null
    callPipSwitching.value = false
}

private fun dismissIceHonesty(
    iceHonestyTip: MutableState<String?>,
    statusText: MutableState<String?>,
) {
    iceHonestyTip.value = null
    // At most one branch runs. The first matching reconnect or ICE message is cleared; other
    // messages stay.
    when {
        statusText.value == "Resume the call before reconnecting." -> statusText.value = null
        statusText.value == "Reconnect already in progress…" -> statusText.value = null
        statusText.value == "Call isn’t ready to rejoin — wait a moment." -> statusText.value = null
        statusText.value == "No media session yet — wait until Connected, then Reconnect." -> statusText.value = null
        statusText.value == "Group call connection weak — tap Reconnect" -> statusText.value = null
        statusText.value?.contains("ICE", ignoreCase = true) == true -> statusText.value = null
        statusText.value?.contains("Network changed", ignoreCase = true) == true -> statusText.value = null
        statusText.value?.contains("reconnect", ignoreCase = true) == true -> statusText.value = null
    }
}

private fun manualReconnectIce(
    iceReconnecting: MutableState<Boolean>,
    iceHonestyTip: MutableState<String?>,
    callOnHold: MutableState<Boolean>,
    statusText: MutableState<String?>,
    iceReconnectEvent: MutableState<Pair<String, Boolean>?>,
) {
    // A reconnect already in flight, or a call on hold, changes only the tip.
    if (iceReconnecting.value) {
        iceHonestyTip.value = CallIceReconnectHonesty.softTip(busy = true)
        return
    }
    if (callOnHold.value) {
        iceHonestyTip.value = CallIceReconnectHonesty.softTip(notJoined = true)
        return
    }
    statusText.value = null
    // The request is not carried out here. The pair ("manual reconnect", true) is written to the
    // event state for whatever observes it.
    iceReconnectEvent.value = "manual reconnect" to true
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
    turnHonestyTip.value = null
    turnHonestyShown.value = false
}

private fun retryTurnIceHonesty(
    callOnHold: Boolean,
    turnHonestyShown: MutableState<Boolean>,
    turnHonestyTip: MutableState<String?>,
    turnIceRetryCount: MutableState<Int>,
) {
    // When the strip is already shown, only the busy tip is written again. A held call gets the
    // empty tip instead.
    if (turnHonestyShown.value) {
        turnHonestyTip.value = CallTurnIceHonesty.softTip(busy = true)
        return
    }
    if (callOnHold) {
        turnHonestyTip.value = CallTurnIceHonesty.softTip(empty = true)
        return
    }
    turnHonestyShown.value = true
    turnHonestyTip.value = CallTurnIceHonesty.softTip(busy = true)
    // Bumping the counter is the only trigger for a new TURN/ICE check; this function does no
    // network work.
    turnIceRetryCount.value = turnIceRetryCount.value + 1
}

private fun dismissGridHonesty(
    groupGridTip: MutableState<String?>,
    gridHonestyShown: MutableState<Boolean>,
) {
    groupGridTip.value = null
    gridHonestyShown.value = false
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
    // The gates run in this order: busy, PiP or mini, status-only states, broken transport.
    if (groupGridBusy.value) {
        groupGridTip.value = CallGroupGridHonesty.softTip(busy = true)
        return
    }
    if (callPipMode.value || callMiniMode.value) {
        groupGridTip.value = CallGroupGridHonesty.softTip(pip = true)
        return
    }
    // Signaling-only and missing-keys states just report status; broken transports go through ICE reconnect.
    val status = callStatus.value
    if (status == "signaling_only" || status == "needs_livekit_keys") {
        groupGridTip.value =
            CallGroupGridHonesty.statusTip(
                callStatus = callStatus.value,
                participantCount = sfuParticipants.value.size,
                isInCall = isInCall,
                livekitActive = livekitActive.value,
                hasLastError = lastLiveKitError.value != null,
            )
        return
    }
    // A disconnected, reconnecting or failed room is sent down the manual ICE reconnect path after
    // the reconnect tip is written.
    if (status == "disconnected" || status == "reconnecting" || status == "failed") {
        groupGridTip.value = CallGroupGridHonesty.softTip(reconnect = true)
        retryIceHonesty(
            iceReconnecting,
            iceHonestyTip,
            callOnHold,
            statusText,
            iceReconnectEvent,
        )
        return
    }

    // The busy flag is set and cleared within this call. When statusTip returns null, the idle tip
    // is shown.
    groupGridBusy.value = true
    groupGridTip.value = CallGroupGridHonesty.softTip(busy = true)
    val statusTip = CallGroupGridHonesty.statusTip(
        callStatus = callStatus.value,
        participantCount = sfuParticipants.value.size,
        isInCall = isInCall,
        livekitActive = livekitActive.value,
        hasLastError = lastLiveKitError.value != null,
    )
    groupGridTip.value =
        statusTip ?: CallGroupGridHonesty.softTip(idle = true)
    groupGridBusy.value = false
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
    // The gates run in this order: busy, PiP, mini, no Activity, status. Each one writes the same
    // text to the status line and to the tip.
    if (orientationBusy.value) {
        statusText.value = "Orientation still updating…"
        landscapeHonestyTip.value = "Orientation still updating…"
        return
    }
    if (callPipMode.value) {
        statusText.value = "Exit PiP before locking rotation."
        landscapeHonestyTip.value = "Exit PiP before locking rotation."
        return
    }
    if (callMiniMode.value) {
        statusText.value = "Expand the call before locking rotation."
        landscapeHonestyTip.value = "Expand the call before locking rotation."
        return
    }
    val activity = (context as? Activity) ?: run {
        statusText.value = "Can’t change orientation from this screen."
        landscapeHonestyTip.value = "Can’t change orientation from this screen."
        return
    }
    // Unlike the other actions, rotation can also be locked while ringing or in the "calling"
    // state.
    if (callStatus.value !in listOf("accepted", "connected", "reconnecting", "ringing", "calling")) {
        statusText.value = "Join the call before locking rotation."
        landscapeHonestyTip.value = "Join the call before locking rotation."
        return
    }

    orientationBusy.value = true
    landscapeHonestyTip.value = "Orientation still updating…"
    // The lock toggles: locked returns to unlocked, unlocked locks to landscape.
    val shouldLockLandscape = !callOrientationLocked.value
    val result = CallOrientation.applyLock(activity, shouldLockLandscape, isVideo)
    // The busy flag is cleared before the result is read, so a failed lock leaves nothing stuck.
    orientationBusy.value = false
    // Only a successful result changes the locked flag, so a refused lock keeps the old state, and
    // the next tap asks for the same change again.
    if (result.ok) {
        callOrientationLocked.value = shouldLockLandscape
        landscapeHonestyTip.value =
            CallLandscapeHonesty.softTip(isVideo, shouldLockLandscape)
        when {
            statusText.value?.contains("orientation", ignoreCase = true) == true -> statusText.value = null
            statusText.value?.contains("rotation", ignoreCase = true) == true -> statusText.value = null
            statusText.value?.contains("PiP", ignoreCase = true) == true -> statusText.value = null
        }
    } else {
        statusText.value =
            result.message ?: "Couldn’t change orientation on this device."
        landscapeHonestyTip.value =
            "Foldable / multi-window / OEM rotation · Partial until live prove"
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
    // The busy flag together with the enabled flag tells starting from stopping, so each shows its
    // own wait message.
    if (captionsBusy.value && !captionsEnabled.value) {
        statusText.value = "Captions still starting…"
        return
    }
    if (captionsBusy.value && captionsEnabled.value) {
        statusText.value = "Still stopping captions…"
        return
    }
    if (callPipMode.value) {
        statusText.value = "Exit PiP before enabling captions."
        return
    }
    if (callMiniMode.value) {
        statusText.value = "Expand the call before enabling captions."
        return
    }
    if (callOnHold.value) {
        statusText.value = "Resume the call before enabling captions."
        return
    }
    // Captions are refused while recording is active.
    if (recordingActive.value) {
        statusText.value = "Stop recording first — captions may conflict with mic capture on this OEM."
        return
    }
    if (callStatus.value !in listOf("accepted", "connected", "reconnecting")) {
        statusText.value = "Join the call before enabling captions."
        return
    }

    // When captions are on, this stops them and tells both the session and the room adapter,
    // whichever exists. The enabled state is only read here.
    if (captionsEnabled.value) {
        liveCaptions.stop()
        webRtcSession.value?.onCaptionsToggled(false)
        liveKitSfuRoom?.onCaptionsToggled(false)
        if (statusText.value?.contains("caption", ignoreCase = true) == true) {
            statusText.value = null
        }
        return
    }

    // When captions are not available on the device, the function stops before any error is
    // cleared or start is attempted.
    if (!liveCaptions.isAvailable()) {
        statusText.value = "Live captions aren’t available on this device."
        return
    }
    liveCaptions.clearError()
    val started = liveCaptions.start()
    // Both media owners learn the real outcome of start, so a failed start reports false to them.
    webRtcSession.value?.onCaptionsToggled(started)
    liveKitSfuRoom?.onCaptionsToggled(started)
    if (!started) {
        // The captions module's own error text is preferred over the generic message.
        statusText.value = liveCaptionError.value ?: "Live captions aren’t available on this device."
    } else if (statusText.value?.contains("caption", ignoreCase = true) == true) {
        statusText.value = null
    }
}

internal fun retryPipBtHoldHonesty(
    holdError: MutableState<String?>,
    holdInfo: MutableState<Boolean>,
    holdRetryError: MutableState<String?>,
    holdFlag: Boolean,
    roomAdapter: LiveKitSfuRoomAdapter?,
    holdBusy: MutableState<Boolean>,
    pipBusy: MutableState<Boolean>,
    pipError: MutableState<String>,
    pipInfo: MutableState<String>,
    session: MutableState<WebRtcSession?>,
    holdActive: MutableState<Boolean>,
    pipActive: MutableState<Boolean>,
    speakerActive: MutableState<Boolean>,
    btActive: MutableState<Boolean>,
    ringing: MutableState<Boolean>,
    endBusy: MutableState<Boolean>,
    retryBusy: MutableState<Boolean>,
    pipRetryBusy: MutableState<Boolean>,
    pipRetryMessage: MutableState<String?>,
    pipFlag: Boolean,
    context: Context,
    btFlag: Boolean,
    router: CallAudioRouter,
    btBusy: MutableState<Boolean>,
    btMessage: MutableState<String?>,
    routes: MutableState<List<CallAudioRoute>>,
    selectedRoute: MutableState<CallAudioRoute>,
    routeActive: MutableState<Boolean>,
    routeFlag: MutableState<Boolean>,
) {
    // One retry is chosen by which failure the shared status message shows. The checks run in
    // order hold, PiP, Bluetooth route, speaker route; when none matches, nothing happens.
    when {
        holdHonestyFailed(holdError) ->
            retryHoldHonesty(
                holdSwitching = holdInfo,
                holdTip = holdRetryError,
                statusMessage = holdError,
                hold = holdFlag,
                adapter = roomAdapter,
                holdOn = holdBusy,
                holdPending = pipBusy,
                callState = pipError,
                sfuState = pipInfo,
                webRtcSession = session,
                muted = holdActive,
                videoOn = pipActive,
                cameraOn = speakerActive,
                screenSharing = btActive,
                inPip = ringing,
                expanded = endBusy,
                paused = retryBusy
            )
        pipHonestyFailed(holdError) ->
            retryPipHonesty(
                callPipSwitching = pipRetryBusy,
                statusText = holdError,
                pipHonestyTip = pipRetryMessage,
                isVideo = pipFlag,
                context = context,
                callStatus = pipError,
                callPipMode = holdBusy,
                callMiniMode = pipBusy,
                pipHonestyIceShown = endBusy,
                isConnected = btFlag
            )
        btAudioRouteHonestyFailed(holdError) ->
            retryBtAudioRouteHonesty(
                router = router,
                context = context,
                isAudioRouteSwitching = btBusy,
                speakerRouteMessage = holdError,
                honestyTip = btMessage,
                isPipActive = holdBusy,
                isCallMinimized = pipBusy,
                isCallPaused = holdActive,
                lastSignalingStatus = pipError,
                availableAudioRoutes = routes,
                adapter = roomAdapter,
                currentAudioRoute = selectedRoute,
                webRtcSession = session,
                noiseSuppressionEnabled = routeActive,
                isAudioProcessingEnabled = routeFlag,
                isBluetoothRebindRequested = pipActive
            )
        speakerRouteHonestyFailed(holdError) ->
            toggleAudioRoute(
                router = router,
                isAudioRouteSwitching = btBusy,
                speakerRouteMessage = holdError,
                honestyTip = btMessage,
                isPipActive = holdBusy,
                isCallMinimized = pipBusy,
                isCallPaused = holdActive,
                lastSignalingStatus = pipError,
                availableAudioRoutes = routes,
                adapter = roomAdapter,
                currentAudioRoute = selectedRoute,
                webRtcSession = session,
                noiseSuppressionEnabled = routeActive,
                isAudioProcessingEnabled = routeFlag,
                isBluetoothRebindRequested = pipActive
            )
    }
}

internal fun dismissPipBtHoldHonesty(
    holdError: MutableState<String?>,
    holdInfo: MutableState<String?>,
    pipError: MutableState<String?>,
    dismissError: MutableState<String?>,
) {
    // Errors are handled in order: hold error, PiP error, Bluetooth route, speaker route. If none
    // applies, only the retry error is cleared.
    when {
        !readHoldError(holdError).isNullOrBlank() -> dismissHoldHonesty(holdInfo, holdError)
        !readPipError(pipError).isNullOrBlank() -> dismissPipHonesty(pipError, holdInfo)
        btAudioRouteHonestyFailed(holdInfo) ->
            dismissBtAudioRouteHonesty(holdInfo, dismissError)
        speakerRouteHonestyFailed(holdInfo) ->
            dismissSpeakerRouteHonesty(holdInfo, dismissError)
        else -> setRetryError(dismissError, null)
    }
}

internal fun pipBtHoldShowRetry(
    holdError: MutableState<String?>,
): Boolean =
    holdHonestyFailed(holdError) ||
        pipHonestyFailed(holdError) ||
        CallBtAudioRouteHonesty.showRetryDismiss() && btAudioRouteHonestyFailed(holdError) ||
        CallSpeakerRouteHonesty.showRetryDismiss() && speakerRouteHonestyFailed(holdError)

internal fun sendMetrics(
    mediaMode: String,
    defaultRoomMode: String,
    scope: CoroutineScope,
    metricsSent: MutableState<Boolean>,
    iceState: MutableState<String>,
    callState: MutableState<CallDto?>,
    ringStartMs: MutableLongState,
    acceptMs: MutableLongState,
    firstMediaMs: MutableLongState,
    callStartMs: MutableLongState,
    repository: CallRepository,
    uuid: String,
    disconnectReason: String,
) {
    // The flag is set before the payload is built or sent, so metrics go out at most once per
    // call, even when the request fails.
    if (isMetricsSent(metricsSent)) return
    setMetricsSent(metricsSent, true)
    val now = SystemClock.elapsedRealtime()
    // The loaded call's room mode wins over the mode the screen was opened with.
    val roomModeForMetrics = readCall(callState)?.roomMode ?: defaultRoomMode
    val payload = mutableMapOf<String, Any?>(
        "ice_final_state" to readIceState(iceState),
        "disconnect_reason" to disconnectReason,
        "media_mode" to mediaMode,
        "room_mode" to roomModeForMetrics,
        "platform" to "android",
        "app_version" to "1.02.91",
    )
    // Ring to accept is the accept mark minus the ring mark, clamped at 0. Ring at 1,000 ms and
    // accept at 4,500 ms gives 3,500. With no accept mark, 0 minus the ring mark is negative and
    // clamps to 0.
    if (readRingMs(ringStartMs) > 0) {
        payload["ring_to_accept_ms"] = (readAcceptMs(acceptMs) - readRingMs(ringStartMs)).coerceAtLeast(0L)
    }
    if (readFirstMediaMs(firstMediaMs) > 0) {
        // Time to first media counts from the ring mark, or from the accept mark when there is no
        // ring mark. First media at 6,000 ms with ring at 1,000 ms gives 5,000.
        val start = if (readRingMs(ringStartMs) > 0) readRingMs(ringStartMs) else readAcceptMs(acceptMs)
        payload["time_to_first_media_ms"] = (readFirstMediaMs(firstMediaMs) - start).coerceAtLeast(0L)
    }
    if (readCallStart(callStartMs) > 0) {
        // Clamped to 0 in case the start mark is later than now.
        payload["duration_ms"] = (now - readCallStart(callStartMs)).coerceAtLeast(0L)
    }
    scope.launch {
        // The report is fire-and-forget: a failure is swallowed, and metricsSent stays true.
        runCatching { repository.reportMetrics(uuid, payload) }
    }
}

private fun dismissEndRatingHonesty(
    ratingError: MutableState<String?>,
    ratingInfo: MutableState<String?>,
) {
    setRatingError(ratingError, null)
    // The rating error is always cleared. The info line is cleared only when it holds the
    // still-saving text.
    if (readRatingInfo(ratingInfo) == "Still saving your last rating…") {
        setRatingInfo(ratingInfo, null)
    }
}

private fun dismissEndActionHonesty(
    endError: MutableState<String?>,
    endInfo: MutableState<String?>,
) {
    setEndError(endError, null)
    setEndInfo(endInfo, null)
}

internal fun submitQualityRating(
    context: Context,
    scope: CoroutineScope,
    ratingBusy: MutableState<Boolean>,
    ratingInfo: MutableState<String?>,
    ratingError: MutableState<String?>,
    callState: MutableState<CallDto?>,
    ratingValue: MutableState<Int>,
    ratingSaved: MutableState<Boolean>,
    repository: CallRepository,
    mediaMode: String,
    defaultRoomMode: String,
    rating: Int,
) {
    // Out-of-range ratings are clamped: 7 becomes 5 and 0 becomes 1.
    val clamped = rating.coerceIn(1, 5)
    if (isRatingBusy(ratingBusy)) {
        setRatingInfo(ratingInfo, "Still saving your last rating…")
        setRatingError(ratingError, "Still saving your last rating…")
        return
    }
    val uuid = readCall(callState)?.uuid
    // Without a call uuid nothing is stored or sent; only the error is shown.
    if (uuid.isNullOrBlank()) {
        setRatingError(ratingError, "Can't save rating — this call has no id yet.")
        setRatingInfo(ratingInfo, null)
        return
    }
    // The value, the local store and the submitted flag are all updated before the network call,
    // so the stars hide even if the upload later fails. Retry then resends the stored value.
    writeRatingValue(ratingValue, clamped)
    CallQualityRatingStore.save(context, uuid, clamped)
    setRatingSaved(ratingSaved, true)
    setRatingError(ratingError, null)
    setRatingInfo(ratingInfo, "Saving rating…")
    // The busy flag holds until the response, so a second tap in the meantime only shows the
    // still-saving message.
    setRatingBusy(ratingBusy, true)
    scope.launch {
        val outcome = runCatching {
            repository.reportMetrics(
                uuid,
                mapOf(
                    "quality_rating" to clamped,
                    "platform" to "android",
                    "app_version" to "1.02.91",
                    "media_mode" to mediaMode,
                    "room_mode" to (readCall(callState)?.roomMode ?: defaultRoomMode),
                ),
            )
        }
        // The busy flag is cleared before the outcome is read, on success and failure alike.
        setRatingBusy(ratingBusy, false)
        outcome
            .onSuccess {
                setRatingInfo(ratingInfo, "Thanks for your feedback")
                setRatingError(ratingError, null)
            }
            .onFailure { error ->
                setRatingInfo(ratingInfo, null)
                // The API's message is humanized for display by CallEndHonesty.
                setRatingError(
                    ratingError,
                    CallEndHonesty.ratingHumanize(
                        error.let { ApiError.message(it) },
                    ),
                )
            }
    }
}

internal fun retryEndRatingHonesty(
    ratingBusy: MutableState<Boolean>,
    ratingInfo: MutableState<String?>,
    ratingError: MutableState<String?>,
    ratingValue: MutableState<Int>,
    context: Context,
    scope: CoroutineScope,
    callState: MutableState<CallDto?>,
    ratingSaved: MutableState<Boolean>,
    repository: CallRepository,
    mediaMode: String,
    defaultRoomMode: String,
) {
    if (isRatingBusy(ratingBusy)) {
        setRatingInfo(ratingInfo, "Still saving your last rating…")
        setRatingError(ratingError, "Still saving your last rating…")
        return
    }
    val rating = readRatingValue(ratingValue)
    // A value outside 1..5, such as 0 when no star was chosen, returns silently without any
    // message.
    if (rating !in 1..5) return
    submitQualityRating(
        context = context,
        scope = scope,
        ratingBusy = ratingBusy,
        ratingInfo = ratingInfo,
        ratingError = ratingError,
        callState = callState,
        ratingValue = ratingValue,
        ratingSaved = ratingSaved,
        repository = repository,
        mediaMode = mediaMode,
        defaultRoomMode = defaultRoomMode,
        rating = rating,
    )
}

internal fun freezeDurationIfNeeded(
    callStartMs: MutableLongState,
    frozenDuration: MutableLongState,
) {
    // Only the first freeze counts: it needs a start mark and a frozen value still at 0. A start
    // at 10,000 ms and now at 70,999 ms freezes 60 s. For a call declined while ringing the start
    // is 0, so nothing is frozen.
    if (readCallStart(callStartMs) > 0 && readFrozenDuration(frozenDuration) == 0L) {
        setFrozenDuration(
            frozenDuration,
            ((SystemClock.elapsedRealtime() - readCallStart(callStartMs)) / 1000L).coerceAtLeast(0L),
        )
    }
}

internal fun isTerminalCallStatus(status: String?): Boolean =
    status in listOf("ended", "rejected", "missed", "failed")

internal fun mergeRemoteCallStatus(
    ending: AtomicBoolean,
    ended: MutableState<Boolean>,
    callStatus: MutableState<String>,
    iceState: MutableState<String>,
    remote: String?,
): String? {
    // Once the call is ending or already over, only a terminal remote status replaces the local one.
    if (ending.get() || isEnded(ended) || isTerminalCallStatus(readCallStatus(callStatus))) {
        return when {
            // After an end, a non-terminal or null remote keeps the local status. For example,
            // local "ended" with remote "connected" stays "ended".
            remote == null || !isTerminalCallStatus(remote) -> readCallStatus(callStatus)
            else -> remote
        }
    }
    // A null remote keeps the local status; a terminal remote is returned as it is.
    if (remote == null) return readCallStatus(callStatus)
    var next = remote
    if (isTerminalCallStatus(next)) return next
    // A connected ICE link wins; otherwise a stale accepted/ringing must not roll back a live call.
    if (readIceState(iceState) == "CONNECTED" || readIceState(iceState) == "COMPLETED") {
        // With local "connected", remote "accepted" and ICE "CHECKING", the rollback branch keeps
        // "connected". With ICE "CONNECTED", even remote "ringing" becomes "connected". Remote
        // "reconnecting" is not in the rollback list, so it passes through.
        next = "connected"
    } else if (
        readCallStatus(callStatus) in listOf("connected", "reconnecting") &&
        next in listOf("accepted", "ringing")
    ) {
        next = readCallStatus(callStatus)
    }
    return next
}

/**
 * Each helper here only reads or assigns the value of the state it is given.
 */
private fun readHoldError(state: MutableState<String?>): String? = state.value

private fun readPipError(state: MutableState<String?>): String? = state.value

private fun setRetryError(state: MutableState<String?>, value: String?) { state.value = value }

private fun isMetricsSent(state: MutableState<Boolean>): Boolean = state.value

private fun setMetricsSent(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readCall(state: MutableState<CallDto?>): CallDto? = state.value

private fun readIceState(state: MutableState<String>): String = state.value

private fun readRingMs(state: MutableLongState): Long = state.longValue

private fun readAcceptMs(state: MutableLongState): Long = state.longValue

private fun readFirstMediaMs(state: MutableLongState): Long = state.longValue

private fun readCallStart(state: MutableLongState): Long = state.longValue

private fun setRatingError(state: MutableState<String?>, value: String?) { state.value = value }

private fun readRatingInfo(state: MutableState<String?>): String? = state.value

private fun setRatingInfo(state: MutableState<String?>, value: String?) { state.value = value }

private fun setEndError(state: MutableState<String?>, value: String?) { state.value = value }

private fun setEndInfo(state: MutableState<String?>, value: String?) { state.value = value }

private fun isRatingBusy(state: MutableState<Boolean>): Boolean = state.value

private fun writeRatingValue(state: MutableState<Int>, value: Int) { state.value = value }

private fun setRatingSaved(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun setRatingBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readRatingValue(state: MutableState<Int>): Int = state.value

private fun readFrozenDuration(state: MutableLongState): Long = state.longValue

private fun setFrozenDuration(state: MutableLongState, value: Long) { state.longValue = value }

private fun isEnded(state: MutableState<Boolean>): Boolean = state.value

private fun readCallStatus(state: MutableState<String>): String = state.value

// Call screen helpers: the screen-share request flow and its status messages, the retry and
// dismiss paths, the incoming-call decline flow, and turning the in-call camera on.
internal fun requestScreenShare(
  roomMode: String,
  liveKitAdapter: LiveKitSfuRoomAdapter?,
  context: Context,
  launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
  shareBusy: MutableState<Boolean>,
  error: MutableState<String?>,
  shareHint: MutableState<String?>,
  inPipMode: MutableState<Boolean>,
  callMinimized: MutableState<Boolean>,
  onHold: MutableState<Boolean>,
  call: MutableState<CallDto?>,
  sfuState: MutableState<String>,
  screenSharing: MutableState<Boolean>,
  enableVideo: Boolean,
  session: MutableState<WebRtcSession?>,
  cameraOn: MutableState<Boolean>,
  torchOn: MutableState<Boolean>,
  title: String,
  mediaMode: String,
  status: MutableState<String>,
) {
  // The gates run in this order: busy, PiP, minimized, hold. Each one writes the error text and a
  // screen-share tip, then returns.
  if (shareBusy.value) {
    error.value = "Still starting screen share…"
    shareHint.value =
      CallScreenShareHonesty.softTip(
        busy = true,
      )
    return
  }
  if (inPipMode.value) {
    error.value = "Exit PiP before Share screen."
    shareHint.value =
      CallScreenShareHonesty.softTip(
        pip = true,
      )
    return
  }
  if (callMinimized.value) {
    error.value = "Expand the call before Share screen."
    shareHint.value =
      CallScreenShareHonesty.softTip(
        mini = true,
      )
    return
  }
  if (onHold.value) {
    error.value = "Resume the call before sharing your screen."
    shareHint.value =
      CallScreenShareHonesty.softTip(
        hold = true,
      )
    return
  }
  // The call's own room mode wins; the caller's mode is only a fallback.
  val effectiveRoomMode = call.value?.roomMode ?: roomMode
  if (effectiveRoomMode == "sfu") {
    // A group call can share only with an adapter and a room in "connected"; any other room state
    // gets the not-connected message.
    if (liveKitAdapter != null && sfuState.value == "connected") {
      // Sharing that is already active, by the adapter's flag or the UI flag, is stopped instead
      // of started, so the button toggles.
      if (liveKitAdapter.isScreenSharing || screenSharing.value) {
        stopScreenShareUi(
          fallbackRoomMode = roomMode,
          isRejoinHint = enableVideo,
          screenShareStarting = shareBusy,
          shareNotice = shareHint,
          callState = call,
          sfu = liveKitAdapter,
          session = session,
          errorText = error,
          screenShareActive = screenSharing,
          screenShareSeedRejoinFromCaller = cameraOn,
          screenShareStopping = torchOn,
          context = context,
          currentCallTitle = title,
          clientInstanceId = mediaMode,
        )
      } else {
        error.value = null
        // Busy is set before the system consent dialog opens. The launcher's callback clears it on
        // denial, or runs the share on consent.
        shareBusy.value = true
        shareHint.value =
          CallScreenShareHonesty.softTip(
            waitingConsent = true,
            isSfu = true,
          )
        val mpm = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        launcher.launch(mpm.createScreenCaptureIntent())
      }
    } else {
      error.value = "Join the group call (connected) before sharing your screen."
      shareHint.value =
        CallScreenShareHonesty.softTip(
          notConnected = true,
          isSfu = true,
        )
    }
    // A group call always returns here and never falls through to the one-to-one path below.
    return
  }
  val current = session.value
  // A one-to-one share needs the WebRTC session and a live status, checked in that order.
  if (current == null) {
    error.value = "Wait until the call is connected, then tap Share screen."
    shareHint.value =
      CallScreenShareHonesty.softTip(
        empty = true,
      )
    return
  }
  if (status.value != "accepted" && status.value != "connected" && status.value != "reconnecting") {
    error.value = "Screen share is available after the call connects."
    shareHint.value =
      CallScreenShareHonesty.softTip(
        notConnected = true,
      )
    return
  }
  // As in a group call, active sharing on the session or in the UI is stopped instead.
  if (current.isScreenSharing || screenSharing.value) {
    stopScreenShareUi(
          fallbackRoomMode = roomMode,
          isRejoinHint = enableVideo,
          screenShareStarting = shareBusy,
          shareNotice = shareHint,
          callState = call,
          sfu = liveKitAdapter,
          session = session,
          errorText = error,
          screenShareActive = screenSharing,
          screenShareSeedRejoinFromCaller = cameraOn,
          screenShareStopping = torchOn,
          context = context,
          currentCallTitle = title,
          clientInstanceId = mediaMode,
        )
    return
  }
  error.value = null
  shareBusy.value = true
  shareHint.value =
    CallScreenShareHonesty.softTip(
      waitingConsent = true,
    )
  val mpm = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
  launcher.launch(mpm.createScreenCaptureIntent())
}

/** True when the message is one of the screen-share status or error messages. */
private fun screenShareHonestyFailed(msg: String?): Boolean =
  msg != null &&
    (
      msg == "Still starting screen share…" ||
        msg == "Still stopping share…" ||
        msg == "Exit PiP before Share screen." ||
        msg == "Expand the call before Share screen." ||
        msg == "Resume the call before sharing your screen." ||
        msg == "Screen share is available after the call connects." ||
        msg == "Join the group call (connected) before sharing your screen." ||
        msg == "Wait until the call is connected, then tap Share screen." ||
        msg == "Group call not ready for screen share." ||
        msg == "Screen share cancelled — tap Share screen again when ready." ||
        msg == "Screen share wasn’t allowed. Android needs MediaProjection permission to share your display." ||
        msg == "Couldn’t start screen share on this device. Try again or restart the call." ||
        msg.contains("share", ignoreCase = true) ||
        msg.contains("MediaProjection", ignoreCase = true) ||
        msg.contains("Screen share", ignoreCase = true)
    )

private fun dismissScreenShareHonesty(
  msg: String?,
  onMsg: (String?) -> Unit,
  onTip: (String?) -> Unit,
) {
  // The tip is always cleared. The message is cleared only when it is about screen share; any
  // message that contains "share" counts.
  if (screenShareHonestyFailed(msg)) {
    onMsg(null)
  }
  onTip(null)
}

private fun retryScreenShareHonesty(
  roomMode: String,
  liveKitAdapter: LiveKitSfuRoomAdapter?,
  context: Context,
  launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
  shareBusy: MutableState<Boolean>,
  error: MutableState<String?>,
  shareHint: MutableState<String?>,
  inPipMode: MutableState<Boolean>,
  callMinimized: MutableState<Boolean>,
  onHold: MutableState<Boolean>,
  call: MutableState<CallDto?>,
  sfuState: MutableState<String>,
  screenSharing: MutableState<Boolean>,
  enableVideo: Boolean,
  session: MutableState<WebRtcSession?>,
  cameraOn: MutableState<Boolean>,
  torchOn: MutableState<Boolean>,
  title: String,
  mediaMode: String,
  status: MutableState<String>,
) {
  // While a share is starting, only the busy tip and message are written. Otherwise the full
  // request runs again with all its gates.
  if (shareBusy.value) {
    shareHint.value =
      CallScreenShareHonesty.softTip(
        busy = true,
      )
    error.value = "Still starting screen share…"
    return
  }
  requestScreenShare(
    roomMode, liveKitAdapter, context, launcher, shareBusy, error, shareHint, inPipMode, callMinimized, onHold,
    call, sfuState, screenSharing, enableVideo, session, cameraOn, torchOn, title, mediaMode, status,
  )
}

private fun dismissIncomingFsiHonesty(
  msg: String?,
  onActionError: (String?) -> Unit,
  onMsg: (String?) -> Unit,
) {
  // The action error is always cleared. The status message is cleared only for the answer and
  // decline messages, or any text that contains "answer", "decline" or "Full-screen".
  onActionError(null)
  if (msg == "Couldn't answer — try again." ||
    msg == "Couldn't decline — try again." ||
    msg == "Call isn't ready yet — try again." ||
    msg == "Allow mic/camera when prompted." ||
    msg == "Still handling that…" ||
    msg == "Incoming call — use the notification if Answer isn't shown." ||
    msg == "Incoming call — use the notification if Answer isn't shown." ||
    (msg?.contains("answer", ignoreCase = true) == true) ||
    (msg?.contains("decline", ignoreCase = true) == true) ||
    (msg?.contains("Full-screen", ignoreCase = true) == true)
  ) {
    onMsg(null)
  }
}

internal fun performIncomingDecline(
  scope: CoroutineScope,
  declineMessageBusy: MutableState<Boolean>,
  incomingActionBusy: MutableState<String?>,
  incomingActionError: MutableState<String?>,
  incomingRetryKind: MutableState<String?>,
  incomingCallUuid: String?,
  declineMessageError: MutableState<String?>,
  call: MutableState<CallDto?>,
  calls: CallRepository,
  context: Context,
  connectedAtMs: MutableLongState,
  finalDurationSec: MutableLongState,
  status: MutableState<String?>,
) {
  // A decline already running, or any incoming action in flight, blocks this one. The retry kind
  // is still set to "decline", so Retry declines.
  if (declineMessageBusy.value || incomingActionBusy.value != null) {
    incomingActionError.value = "Still handling that…"
    incomingRetryKind.value = "decline"
    return
  }
  scope.launch {
    // The state below is written inside the launched coroutine, so the busy flags are set one
    // dispatch after the tap, not synchronously.
    IncomingCallPresentation.clearPendingAutoAnswer()
    incomingRetryKind.value = "decline"
    incomingActionBusy.value = "decline"
    declineMessageBusy.value = true
    declineMessageError.value = null
    incomingActionError.value = null
    // The loaded call's uuid wins. When there is neither a loaded uuid nor an incoming one, both
    // error lines say the call isn't ready and the busy flags are reset.
    val uuid = call.value?.uuid ?: incomingCallUuid
    if (uuid.isNullOrBlank()) {
      incomingActionError.value = "Call isn't ready yet — try again."
      declineMessageError.value = "Call isn't ready yet — try again."
      incomingActionBusy.value = null
      declineMessageBusy.value = false
      return@launch
    }
    runCatching { calls.reject(uuid) }
      .onFailure { e ->
        val apiMsg = ApiError.message(e)
        // The API message is preferred over the raw exception text, and is humanized before being
        // shown in both error slots.
        val msg = IncomingCallPresentation.declineHumanize(apiMsg ?: e.message)
        declineMessageError.value = msg
        incomingActionError.value = msg
      }
      .onSuccess {
        // A successful decline removes the notification and clears the Activity's incoming flags.
        dismissCallNotification(context, uuid)
        (context as? Activity)?.let { IncomingCallPresentation.clearIncomingFlags(it) }
        // The duration is frozen from connectedAtMs, so a call declined while ringing freezes
        // nothing.
        freezeDurationIfNeeded(connectedAtMs, finalDurationSec)
        // "rejected" is terminal, so the terminal effect in CallScreen tears the call down and
        // shows the summary.
        status.value = "rejected"
        incomingRetryKind.value = null
      }
    // Both busy flags are cleared after either outcome.
    incomingActionBusy.value = null
    declineMessageBusy.value = false
  }
}

internal fun turnOnInCallCamera(
  context: Context,
  isSfuRoom: Boolean,
  adapter: LiveKitSfuRoomAdapter?,
  callStatus: String?,
  session: WebRtcSession?,
  router: CallAudioRouter,
  onMsg: (String?) -> Unit,
  onCameraPermissionPending: (Boolean) -> Unit,
  onCameraBlocked: (Boolean) -> Unit,
  onMicBlocked: (Boolean) -> Unit,
  onVideoOnChange: (Boolean) -> Unit,
  onCameraOnChange: (Boolean) -> Unit,
  onAudioRouteChange: (CallAudioRoute) -> Unit,
) {
  // Video can be turned on only in a live call; before that, the user is told to answer first.
  if (callStatus != "accepted" && callStatus != "connected" && callStatus != "reconnecting") {
    onMsg("Answer the call first, then tap Video")
    return
  }
  // Without camera permission this only reports pending and blocked states through the callbacks,
  // including the mic-blocked callback; it does not request the permission itself.
  if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
    onCameraPermissionPending(true)
    onCameraBlocked(true)
    onMicBlocked(true)
    return
  }
  if (isSfuRoom) {
    // In a group call the camera is enabled and both flags are reported on, without checking
    // whether the adapter succeeded. A null adapter is skipped.
    adapter?.setCameraEnabled(true)
    onVideoOnChange(true)
    onCameraOnChange(true)
    return
  }
  if (session == null) {
    onMsg("Call not connected yet")
    return
  }
  // In a one-to-one call, the session's upgrade result sets both flags, so a failed upgrade
  // reports the camera as off.
  val on = session.upgradeToVideo()
  onVideoOnChange(on)
  onCameraOnChange(on)
  if (on) {
    // A successful upgrade switches audio to the speaker. The UI route is updated first, so a
    // router failure, which is ignored, leaves the UI showing speaker.
    onAudioRouteChange(CallAudioRoute.SPEAKER)
    runCatching { router.setRoute(CallAudioRoute.SPEAKER) }
  }
}

private fun retryIncomingFsiHonesty(
    retryKind: MutableState<String?>,
    scope: CoroutineScope,
    answering: MutableState<Boolean>,
    incomingActionBusy: MutableState<String?>,
    incomingActionError: MutableState<String?>,
    incomingCallUuid: String?,
    declineError: MutableState<String?>,
    call: MutableState<CallDto?>,
    calls: CallRepository,
    context: Context,
    declineAtMs: MutableLongState,
    declineWaitMs: MutableLongState,
    status: MutableState<String?>,
    acceptInFlight: MutableState<Boolean>,
    permissionsReady: MutableState<Boolean>,
    answerAfterPerms: MutableState<Boolean>,
    showCallPermRationale: MutableState<Boolean>,
    enableVideo: Boolean,
    roomMode: String?,
    acceptedAtMs: MutableLongState,
    cameraOn: MutableState<Boolean>,
    inCallVideo: MutableState<Boolean>,
    sfuConnectRequested: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Anything other than a pending decline retries the answer.
    when (retryKind.value) {
        "decline" -> performIncomingDecline(
            scope, answering, incomingActionBusy, incomingActionError, retryKind, incomingCallUuid, declineError,
            call, calls, context, declineAtMs, declineWaitMs, status,
        )
        else -> performIncomingAnswer(
            scope, answering, incomingActionBusy, acceptInFlight, incomingActionError, retryKind, incomingCallUuid,
            call, permissionsReady, answerAfterPerms, showCallPermRationale, calls, enableVideo, context,
            roomMode, status, acceptedAtMs, cameraOn, inCallVideo, sfuConnectRequested, error,
        )
    }
}

internal fun performIncomingAnswer(
    scope: CoroutineScope,
    answering: MutableState<Boolean>,
    incomingActionBusy: MutableState<String?>,
    acceptInFlight: MutableState<Boolean>,
    incomingActionError: MutableState<String?>,
    retryKind: MutableState<String?>,
    incomingCallUuid: String?,
    call: MutableState<CallDto?>,
    permissionsReady: MutableState<Boolean>,
    answerAfterPerms: MutableState<Boolean>,
    showCallPermRationale: MutableState<Boolean>,
    calls: CallRepository,
    enableVideo: Boolean,
    context: Context,
    roomMode: String?,
    status: MutableState<String?>,
    acceptedAtMs: MutableLongState,
    cameraOn: MutableState<Boolean>,
    inCallVideo: MutableState<Boolean>,
    sfuConnectRequested: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // Any answer or other incoming action in flight blocks a new answer.
    if (answering.value || incomingActionBusy.value != null || acceptInFlight.value) {
        // Another incoming action is still running; keep "answer" as the kind to retry.
        incomingActionError.value = "Still handling that…"
        retryKind.value = "answer"
        return
    }
    // These flags are set synchronously, before the launch, so a second tap in the same frame hits
    // the guard above.
    acceptInFlight.value = true
    incomingActionBusy.value = "answer"
    retryKind.value = "answer"
    incomingActionError.value = null
    // Answer connect timer starts at Accept tap
    scope.launch {
        // The answer-tap marks are taken before the uuid is known to be valid.
        com.qualeno.messenger.data.SpeedMetrics.markCallConnectStart()
        val targetUuid = call.value?.uuid ?: incomingCallUuid
        if (targetUuid.isNullOrBlank()) {
            incomingActionError.value = "Call isn't ready yet — try again."
            incomingActionBusy.value = null
            acceptInFlight.value = false
            return@launch
        }
        CallTimingMetrics.markAnswerTap(targetUuid)
        // When permissions are missing, the answer is parked. The busy flags are cleared, and the
        // rationale flag is raised; CallScreen's effect turns that flag into a permission request.
        if (!permissionsReady.value) {
            answerAfterPerms.value = true
            incomingActionError.value = "Allow mic/camera when prompted."
            incomingActionBusy.value = null
            acceptInFlight.value = false
            showCallPermRationale.value = true
            return@launch
        }
        answerAfterPerms.value = false
        // On success, the server's status is used, or "accepted" when it sends none, and the
        // accept time is recorded.
        runCatching { calls.accept(targetUuid) }
            .onSuccess { accepted ->
                call.value = accepted
                status.value = accepted.status ?: "accepted"
                acceptedAtMs.longValue = SystemClock.elapsedRealtime()
                // A video call forces the camera and in-call video on after answering.
                if (enableVideo) {
                    cameraOn.value = true
                    inCallVideo.value = true
                    android.util.Log.i("CallScreen", "CALL85 answer → cameraOn forced (video)")
                }
                dismissCallNotification(context, targetUuid)
                (context as? Activity)?.let { IncomingCallPresentation.clearIncomingFlags(it) }
                // The accepted call's room mode wins over the one passed in. "sfu" raises the flag
                // that lets CallScreen's room effect join as callee.
                if ((accepted.roomMode ?: roomMode) == "sfu") {
                    sfuConnectRequested.value = true
                }
                // On success the retry kind is cleared. On failure it stays "answer", so Retry
                // answers again.
                retryKind.value = null
            }
            .onFailure { e ->
                incomingActionError.value = IncomingCallPresentation.acceptHumanize(ApiError.message(e) ?: e.message)
                error.value = incomingActionError.value
            }
        // Both flags are cleared after either outcome, so the answer chrome can show again on
        // failure.
        incomingActionBusy.value = null
        acceptInFlight.value = false
    }
}

internal fun flushQueuedRemoteIce(
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    appliedRemoteIceKeys: MutableSet<String>,
    session: WebRtcSession,
) {
    if (pendingRemoteIce.isEmpty()) return
    // The queue is copied, then cleared, then each candidate is applied, so the queue is empty
    // before any candidate reaches the session.
    val queued = pendingRemoteIce.toList()
    pendingRemoteIce.clear()
    queued.forEach { (c, mid, idx) ->
        val k = "$c|$mid|$idx"
        appliedRemoteIceKeys.add(k)
        session.handleRemoteIce(c, mid, idx)
    }
    android.util.Log.i("CallScreen", "flushed pending ICE count=${queued.size}")
}

private fun applySignalPayload(
    consumedSignalIds: MutableSet<Long>,
    isCaller: Boolean,
    appliedRemoteIceKeys: MutableSet<String>,
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    offerSdp: MutableState<String?>,
    offerHandled: MutableState<Boolean>,
    answerSdp: MutableState<String?>,
    answerHandled: MutableState<Boolean>,
    session: MutableState<WebRtcSession?>,
    type: String?,
    payload: Map<String, Any?>?,
    id: Long? = null,
) {
    if (type == null || payload == null) return
    // Ids are deduped only when above 0; signals with no id, or an id of 0 or less, are applied
    // every time they arrive.
    if (id != null && id > 0 && !consumedSignalIds.add(id)) return
    when (type) {
        "offer" -> if (!isCaller) {
            val sdp = payloadSdp(payload)
            if (sdp.isNullOrBlank()) {
                android.util.Log.w("CallScreen", "offer payload SDP sanitize miss keys=${payload.keys}")
            }
            // Placeholder SDPs are ignored.
            if (!sdp.isNullOrBlank() && !sdp.startsWith("v=0-hst-placeholder")) {
                // A different SDP resets the applied flag, so the new one is applied. The same SDP
                // sent again leaves the flag as it is.
                if (sdp != offerSdp.value) offerHandled.value = false
                offerSdp.value = sdp
            }
        }
        "answer" -> if (isCaller) {
            val sdp = payloadSdp(payload)
            if (sdp.isNullOrBlank()) {
                android.util.Log.w("CallScreen", "answer payload SDP sanitize miss keys=${payload.keys}")
            }
            if (!sdp.isNullOrBlank() && !sdp.startsWith("v=0-hst-placeholder")) {
                if (sdp != answerSdp.value) answerHandled.value = false
                answerSdp.value = sdp
            }
        }
        "ice" -> {
            // A candidate without text is dropped. The mid may be null, and the key then contains
            // "null".
            val c = payload["candidate"]?.toString() ?: return
            val mid = payload["sdpMid"]?.toString()
            // The line index may come as a number or a numeric string: "1" gives 1, while "x" or a
            // missing value gives 0.
            val idx = when (val v = payload["sdpMLineIndex"]) {
                is Number -> v.toInt()
                is String -> v.toIntOrNull() ?: 0
                else -> 0
            }
            val key = "$c|$mid|$idx"
            // A key already in the set means the candidate was applied before, so it is dropped.
            if (!appliedRemoteIceKeys.add(key)) return
            val current = session.value
            if (current == null) {
                // No session yet: queue the candidate once so it can be flushed later.
                appliedRemoteIceKeys.remove(key)
                // The queue is checked for the same triple, so a candidate that arrives twice
                // before a session exists is queued once.
                val dup = pendingRemoteIce.any {
                    it.first == c && it.second == mid && it.third == idx
                }
                if (!dup) pendingRemoteIce.add(Triple(c, mid, idx))
                return
            }
            current.handleRemoteIce(c, mid, idx)
        }
    }
}

/** Converts a JSON signal payload to a map and applies it through [applySignalPayload]. */
fun applySignalJson(
    consumedSignalIds: MutableSet<Long>,
    isCaller: Boolean,
    appliedRemoteIceKeys: MutableSet<String>,
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    offerSdp: MutableState<String?>,
    offerHandled: MutableState<Boolean>,
    answerSdp: MutableState<String?>,
    answerHandled: MutableState<Boolean>,
    session: MutableState<WebRtcSession?>,
    type: String?,
    payload: JsonObject?,
    id: Long? = null,
) {
    if (type == null || payload == null) return
    // Gson values are mapped to plain ones: numbers to Number, booleans to Boolean, JSON null to
    // null, other primitives to String. Nested objects and arrays stay JsonElement, and
    // sdpRawToText reads those for SDP.
    val map = buildMap<String, Any?> {
        for ((k, v) in payload.entrySet()) {
            put(
                k,
                when {
                    v.isJsonPrimitive && v.asJsonPrimitive.isNumber -> v.asNumber
                    v.isJsonPrimitive && v.asJsonPrimitive.isBoolean -> v.asBoolean
                    v.isJsonNull -> null
                    v.isJsonPrimitive -> v.asString
                    else -> v
                },
            )
        }
    }
    applySignalPayload(
        consumedSignalIds,
        isCaller,
        appliedRemoteIceKeys,
        pendingRemoteIce,
        offerSdp,
        offerHandled,
        answerSdp,
        answerHandled,
        session,
        type,
        map,
        id,
    )
}

internal fun triggerNetworkReconnect(
    useSfu: Boolean,
    callStatus: MutableState<String>,
    reconnectHint: MutableState<String?>,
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
    manual: Boolean = false,
) {
    // Only a live call can reconnect; any other status gets the not-joined tip.
    if (readCallStatus(callStatus) !in listOf("accepted", "connected", "reconnecting")) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(notJoined = true))
        return
    }
    // Automatic restarts wait for the first connection, unless ICE has already failed. A manual
    // reconnect skips this check.
    if (!manual && readFirstConnectedAt(firstConnectedAt) == 0L && readIceState(iceState) != "FAILED") {
        Log.i("CallScreen", "skip auto ICE restart before first connect ice=${readIceState(iceState)} reason=$reason")
        return
    }
    if (readRecoveryPending(recoveryPending)) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(hold = true))
        return
    }
    if (readReconnectBusy(reconnectBusy)) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(busy = true))
        return
    }
    val now = System.currentTimeMillis()
    // Automatic restarts less than 2.5 s after the previous reconnect are dropped with a debounce
    // tip. This uses wall-clock time, not elapsedRealtime.
    if (!manual && now - readLastReconnectAt(lastReconnectAt) < 2_500L) {
        writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(debounce = true))
        return
    }
    // Automatic restarts are limited to 3 per 45 s window; a manual reconnect resets the window.
    if (!manual) {
        // A new window opens on the first automatic restart, or once 45 s have passed since the
        // window started. Example: restarts at 0, 10 and 20 s use up the budget; one at 30 s
        // pauses; one at 50 s opens a new window and is allowed again.
        if (readAutoWindowStart(autoWindowStart) == 0L || now - readAutoWindowStart(autoWindowStart) > 45_000L) {
            writeAutoWindowStart(autoWindowStart, now)
            writeAutoAttempts(autoAttempts, 0)
            writeAutoPaused(autoPaused, false)
        }
        if (readAutoPaused(autoPaused) || readAutoAttempts(autoAttempts) >= 3) {
            writeAutoPaused(autoPaused, true)
            writeReconnectHint(reconnectHint, "Network unstable — tap Reconnect (auto restart paused)")
            Log.w("CallScreen", "CALLFIX C-T15 auto ICE paused reason=$reason")
            return
        }
        // The attempt is counted before the restart runs, so a restart that later fails still uses
        // up budget.
        writeAutoAttempts(autoAttempts, readAutoAttempts(autoAttempts) + 1)
    } else {
        // A manual reconnect lifts the pause and opens a new window with 0 attempts.
        writeAutoPaused(autoPaused, false)
        writeAutoAttempts(autoAttempts, 0)
        writeAutoWindowStart(autoWindowStart, now)
    }
    writeLastReconnectAt(lastReconnectAt, now)
    writeReconnectBusy(reconnectBusy, true)
    // The status is set to "reconnecting" before the work starts.
    writeCallStatus(callStatus, "reconnecting")
    writeReconnectHint(reconnectHint, CallIceReconnectHonesty.networkChangedBanner(reason))
    if (readErrorMessage(errorMessage)?.contains("Network changed", ignoreCase = true) == true) {
        writeErrorMessage(errorMessage, null)
    }
    if (useSfu) {
        // A group reconnect needs the loaded call; without it the busy flag is reset and nothing
        // is launched.
        val dto = readCallDto(callDto) ?: run {
            writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(empty = true))
            writeReconnectBusy(reconnectBusy, false)
            return
        }
        safeCallLaunch(scope) {
            // Without permissions the rejoin is only requested through sfuConnectRequested, and
            // the user is asked for the microphone.
            if (!readPermissionsReady(permissionsReady)) {
                writeReconnectHint(reconnectHint, "Allow microphone to rejoin group call")
                writeReconnectBusy(reconnectBusy, false)
                writeSfuConnectRequested(sfuConnectRequested, true)
                return@safeCallLaunch
            }
            writeReconnectHint(reconnectHint, "Reconnecting…")
            runCatching {
                // The group reconnect joins the room again through connectSfu whatever sfuState
                // currently holds.
                connectSfu(repository, dto, mediaMode, sfuAdapter) { writeSfuState(sfuState, it) }
            }.onFailure { e ->
                if (!isComposeScopeNoise(e.message)) writeErrorMessage(errorMessage, humanCallError(e.message))
                writeSfuState(sfuState, "failed")
            }
            writeReconnectBusy(reconnectBusy, false)
        }
    } else {
        if (readSession(session) == null) {
            writeReconnectHint(reconnectHint, CallIceReconnectHonesty.softTip(empty = true))
            writeReconnectBusy(reconnectBusy, false)
            return
        }
        safeCallLaunch(scope) {
            // The one-to-one path waits 350 ms before restarting ICE. The hint names the path from
            // the latest snapshot, or the raw ICE state when there is no snapshot.
            delay(350L)
            writeReconnectHint(reconnectHint, CallIceReconnectHonesty.iceRestartHint(readSoftIceSnapshot(softIceSnap)?.icePathLabel(readIceState(iceState)) ?: readIceState(iceState)))
            Log.i("CallIce", "CALLFIX C-T15 restartIce manual=$manual reason=$reason path=${readSoftIceSnapshot(softIceSnap)?.icePathLabel(readIceState(iceState)) ?: readIceState(iceState)}")
            // The session is read again after the delay, so a session replaced in the meantime
            // gets the restart.
            readSession(session)?.restartIce(isCaller)
            writeReconnectBusy(reconnectBusy, false)
        }
    }
}

private fun readBgPauseAction(state: MutableState<String?>): String? = state.value

private fun bgPauseHonestyActionable(state: MutableState<String?>): Boolean {
  // Actionable means the message is one of the skipped, refused or failed notices, matched by
  // substring.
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

private fun dismissBgPauseHonesty(state: MutableState<String?>, stateAction: MutableState<String?>) {
  // Both the message and the pending action are cleared.
  writeBgPauseHonesty(state, null)
  writeBgPauseAction(stateAction, null)
}

internal fun pauseCameraForBackground(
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
    // The action is recorded as "pause" before any gate, so a retry repeats the pause.
    writeBgPauseAction(bgPauseAction, "pause")
    // Calls that are not live, not video, or have a camera change in flight return silently, with
    // no message.
    if (callStatus.value !in listOf("accepted", "connected", "reconnecting")) return
    if (!isVideoCall) return
    if (cameraBusy.value) return
    if (isScreenShare.value) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(share = true))
        return
    }
    if (isAudioOnly.value) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(audioOnly = true))
        return
    }
    if (!cameraOn.value) return
    val activity = context as? Activity
    val inPip = activity?.isInPictureInPictureMode == true
    // A muted camera, or PiP, leaves the camera running; in PiP the video stays visible.
    if (cameraMuted.value || inPip) return
    writeBgPauseInFlight(bgPauseInFlight, true)
    writeCameraOffForBg(cameraOffForBg, true)
    writeCameraPausedByBg(cameraPausedByBg, false)
    // The camera is disabled on the room adapter when the call uses LiveKit, otherwise on the
    // WebRTC session.
    if (useLiveKit.value) liveKitAdapter.value?.setCameraEnabled(false) else session.value?.setCameraEnabled(false)
    writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(paused = true))
    writeBgPauseInFlight(bgPauseInFlight, false)
    // After pausing, the pending action becomes "resume", so Retry turns the camera back on.
    writeBgPauseAction(bgPauseAction, "resume")
}

internal fun resumeCameraFromBackground(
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
    writeBgPauseAction(bgPauseAction, "resume")
    // Only a camera paused by this background flow is resumed; in any other case nothing happens.
    if (!cameraPausedByBg.value) return
    writeBgPauseInFlight(bgPauseInFlight, true)
    writeCameraOffForBg(cameraOffForBg, false)
    // A non-video call, a camera change in flight, a screen share or an audio-only call ends the
    // resume with a plain tip and no pending action.
    if (!isVideoCall || cameraBusy.value || isScreenShare.value || isAudioOnly.value) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip())
        writeBgPauseInFlight(bgPauseInFlight, false)
        writeBgPauseAction(bgPauseAction, null)
        return
    }
    // A call that is not live keeps the pending "resume", so the camera can be resumed once the
    // call is live again.
    if (callStatus.value !in listOf("accepted", "connected", "reconnecting")) {
        writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip(notJoined = true))
        writeBgPauseInFlight(bgPauseInFlight, false)
        return
    }
    if (useLiveKit.value) liveKitAdapter.value?.setCameraEnabled(true) else session.value?.setCameraEnabled(true)
    writeBgPauseHonesty(bgPauseHonesty, CallVideoBgPauseHonesty.softTip())
    writeBgPauseInFlight(bgPauseInFlight, false)
    writeBgPauseAction(bgPauseAction, null)
}

/**
 * Each helper here only reads or assigns the value of the state it is given.
 */
private fun writeReconnectHint(state: MutableState<String?>, value: String?) { state.value = value }

private fun readFirstConnectedAt(state: MutableLongState): Long = state.longValue

private fun readRecoveryPending(state: MutableState<Boolean>): Boolean = state.value

private fun readReconnectBusy(state: MutableState<Boolean>): Boolean = state.value

private fun writeReconnectBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readLastReconnectAt(state: MutableLongState): Long = state.longValue

private fun writeLastReconnectAt(state: MutableLongState, value: Long) { state.longValue = value }

private fun readAutoWindowStart(state: MutableLongState): Long = state.longValue

private fun writeAutoWindowStart(state: MutableLongState, value: Long) { state.longValue = value }

private fun readAutoAttempts(state: MutableIntState): Int = state.intValue

private fun writeAutoAttempts(state: MutableIntState, value: Int) { state.intValue = value }

private fun readAutoPaused(state: MutableState<Boolean>): Boolean = state.value

private fun writeAutoPaused(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeCallStatus(state: MutableState<String>, value: String) { state.value = value }

private fun readErrorMessage(state: MutableState<String?>): String? = state.value

private fun writeErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun readCallDto(state: MutableState<CallDto?>): CallDto? = state.value

private fun readPermissionsReady(state: MutableState<Boolean>): Boolean = state.value

private fun writeSfuConnectRequested(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeSfuState(state: MutableState<String>, value: String) { state.value = value }

private fun readSession(state: MutableState<WebRtcSession?>): WebRtcSession? = state.value

private fun readSoftIceSnapshot(state: MutableState<CallQualitySnapshot?>): CallQualitySnapshot? = state.value

private fun readBgPauseHonesty(state: MutableState<String?>): String? = state.value

private fun writeBgPauseHonesty(state: MutableState<String?>, value: String?) { state.value = value }

private fun writeBgPauseAction(state: MutableState<String?>, value: String?) { state.value = value }

private fun writeBgPauseInFlight(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeCameraOffForBg(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeCameraPausedByBg(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun formatDuration(sec: Long): String {
    // Minutes are not wrapped into hours: 65 gives "1:05" and 3600 gives "60:00".
    val m = sec / 60
    val s = sec % 60
    return "%d:%02d".format(m, s)
}

internal fun String?.isAudioRouteHonesty(): Boolean {
    if (this == null) return false
    // A case-insensitive substring match on the route words, so any message naming a speaker,
    // earpiece, Bluetooth or SCO route counts.
    return contains("speaker", ignoreCase = true) ||
        contains("earpiece", ignoreCase = true) ||
        contains("Bluetooth", ignoreCase = true) ||
        contains("audio route", ignoreCase = true) ||
        contains("SCO", ignoreCase = true)
}

internal fun isComposeScopeNoise(raw: String?): Boolean {
    // A null message counts as empty, so it never counts as noise.
    val s = raw.orEmpty()
    return s.contains("coroutine scope left the composition", ignoreCase = true) ||
        s.contains("left the composition", ignoreCase = true) ||
        s.contains("StandaloneCoroutine was cancelled", ignoreCase = true)
}

internal fun isSdpNullNoise(raw: String?): Boolean {
    val s = raw.orEmpty()
    // These substrings mark a failed remote SDP step. humanCallError maps them to one short retry
    // message.
    return s.contains("SessionDescription is NULL", ignoreCase = true) ||
        s.contains("setRemoteOffer failed", ignoreCase = true) ||
        s.contains("setRemoteAnswer failed", ignoreCase = true) ||
        s.contains("remote SDP missing", ignoreCase = true)
}

/** Prefer short caller-facing copy over raw stack traces. */
internal fun humanCallError(raw: String?): String {
    val s = raw.orEmpty()
    // The first matching branch wins, so order matters. For example, "HTTP 503 during screen
    // share" gives the server message, not the screen-share one. "VPN/network blocked" goes to the
    // first branch, not to "Cannot call this user".
    return when {
        s.contains("Secure connection failed", ignoreCase = true) ||
            s.contains("VPN/network blocked", ignoreCase = true) ||
            s.contains("turn off VPN", ignoreCase = true) ||
            s.contains("Private DNS", ignoreCase = true) ||
            (s.contains("VPN", ignoreCase = true) && s.contains("secure", ignoreCase = true)) ->
            s.take(160).ifBlank { "Secure connection failed — turn off VPN or Private DNS, then Retry." }
        isComposeScopeNoise(s) ->
            "Call UI refreshed — tap Answer again if still ringing"
        isSdpNullNoise(s) ->
            "Couldn't connect — end and try again"
        // Any text that contains "permission" becomes the mic-or-camera permission message.
        s.contains("permission", ignoreCase = true) -> "Microphone or camera permission required"
        s.contains("already in an active call", ignoreCase = true) ->
            "Someone is already on a call. End it and try again."
        s.contains("HTTP 500", ignoreCase = true) ||
            s.contains("HTTP 502", ignoreCase = true) ||
            s.contains("HTTP 503", ignoreCase = true) ||
            s.contains("Server error", ignoreCase = true) ||
            s == "500" || s == "502" || s == "503" ->
            "Call server hiccup — End, wait a second, then call again"
        s.contains("HTTP 422", ignoreCase = true) || s == "422" ->
            "Call could not start — check connection and try again."
        s.contains("screen share", ignoreCase = true) || s.contains("MediaProjection", ignoreCase = true) || s.contains("screencast", ignoreCase = true) ->
            CallScreenShareHonesty.humanize(s)
        s.contains("blocked", ignoreCase = true) || s.contains("unavailable", ignoreCase = true) ->
            "Cannot call this user"
        s.contains("not available in groups", ignoreCase = true) ->
            "Open the group → Call → Everyone (group call), or pick one member for 1:1"
        // Room errors are shown almost raw, cut to 200 characters; unmatched text is cut to 160,
        // and blank text becomes "Something went wrong".
        s.contains("LiveKit", ignoreCase = true) || s.contains("SFU", ignoreCase = true) || s.contains("Group calling", ignoreCase = true) ->
            s.take(200)
        s.contains("Group calls are not enabled", ignoreCase = true) ->
            "Group calls are not enabled on this server yet (MESSENGER_SFU_ENABLED)."
        s.contains("Session expired", ignoreCase = true) || s.contains("Unauthenticated", ignoreCase = true) ->
            "Session expired — sign in again, then call"
        s.contains("Unable to resolve host", ignoreCase = true) || s.contains("Failed to connect", ignoreCase = true) ||
            s.contains("UnknownHost", ignoreCase = true) || s.contains("timed out", ignoreCase = true) ||
            s.contains("ENETUNREACH", ignoreCase = true) || s.contains("ECONNREFUSED", ignoreCase = true) ->
            "Server not reachable — on Chats tap Retry, then call again"
        s.contains("Please check your input", ignoreCase = true) -> "Call could not start. Try again in a moment."
        s.isBlank() -> "Something went wrong"
        else -> s.take(160)
    }
}

/** Re-runs the pending background action: resume the camera, otherwise pause it. */
private fun callScreenRetryBgPauseHonesty(
    bgAction: MutableState<String?>,
    cameraStarted: MutableState<Boolean>,
    videoEnabled: State<Boolean>,
    audioOnly: Boolean,
    micEnabled: State<Boolean>,
    speakerOn: State<Boolean>,
    screenSharing: State<Boolean>,
    callState: State<String>,
    inCall: State<Boolean>,
    sfuAdapter: State<LiveKitSfuRoomAdapter?>,
    session: State<WebRtcSession?>,
    pendingResume: MutableState<Boolean>,
    lastAction: MutableState<String?>,
    context: Context,
    wasBackgrounded: State<Boolean>,
    resumePending: MutableState<Boolean>,
) {
    // Both branches resume the camera. When the camera is not marked started, it is marked started
    // first. Any pending action other than "resume" pauses the camera again.
    if (bgAction.value == "resume") {
        if (cameraStarted.value) {
            resumeCameraFromBackground(
                videoEnabled,
                audioOnly,
                micEnabled,
                speakerOn,
                screenSharing,
                callState,
                inCall,
                sfuAdapter,
                session,
                bgAction,
                pendingResume,
                cameraStarted,
                lastAction,
            )
        } else {
            cameraStarted.value = true
            resumeCameraFromBackground(
                videoEnabled,
                audioOnly,
                micEnabled,
                speakerOn,
                screenSharing,
                callState,
                inCall,
                sfuAdapter,
                session,
                bgAction,
                pendingResume,
                cameraStarted,
                lastAction,
            )
        }
    } else {
        pauseCameraForBackground(
            callState,
            audioOnly,
            videoEnabled,
            screenSharing,
            speakerOn,
            micEnabled,
            context,
            wasBackgrounded,
            inCall,
            sfuAdapter,
            session,
            bgAction,
            lastAction,
            pendingResume,
            cameraStarted,
            resumePending,
        )
    }
}

@Composable
private fun CallScreenStage(
    content: @Composable () -> Unit,
) {
    // Only invokes the content; no layout or state is added around it.
    content()
}

/** Parse SDP whether the API returns String, nested object, or odd JSON shape. */
internal fun payloadSdp(payload: Map<String, Any?>?): String? {
    if (payload == null) return null
    // The well-known keys are tried first, then any other value. A candidate counts only if it
    // still begins with "v=0" after sanitizing. For example, {"description": {"sdp": "v=0…"}} is
    // found through the nested object.
    for (key in listOf("sdp", "description", "sessionDescription", "offer", "answer")) {
        val sdp = sdpRawToText(payload[key])?.let { WebRtcSession.sanitizeSdp(it) } ?: continue
        if (sdp.startsWith("v=0")) return sdp
    }
    for (v in payload.values) {
        val sdp = sdpRawToText(v)?.let { WebRtcSession.sanitizeSdp(it) } ?: continue
        if (sdp.startsWith("v=0")) return sdp
    }
    // When nothing matched, the payload's keys are logged and null is returned; the callers log
    // their own miss too.
    Log.w("CallScreen", "payloadSdp miss keys=${payload.keys}")
    return null
}

private fun sdpRawToText(raw: Any?): String? = when (raw) {
    // Blank strings give null. Lists and Gson arrays are joined line by line and kept only when
    // the result contains "v=0". Maps and Gson objects are searched one level down under "sdp",
    // "description" or "sessionDescription".
    null -> null
    is String -> raw.takeIf { it.isNotBlank() }
    is List<*> -> raw.mapNotNull { it?.toString()?.takeIf { s -> s.isNotBlank() } }
        .joinToString("\n")
        .takeIf { it.contains("v=0") }
    is Map<*, *> -> sdpRawToText(raw["sdp"] ?: raw["description"] ?: raw["sessionDescription"])
    is com.google.gson.JsonPrimitive -> if (raw.isString) raw.asString else raw.toString()
    is com.google.gson.JsonArray -> raw.joinToString("\n") { el ->
        when {
            el == null || el.isJsonNull -> ""
            el.isJsonPrimitive -> el.asJsonPrimitive.asString
            else -> el.toString()
        }
    }.takeIf { it.contains("v=0") }
    is com.google.gson.JsonObject -> {
        val el = raw.get("sdp") ?: raw.get("description") ?: raw.get("sessionDescription")
        when {
            el == null || el.isJsonNull -> null
            el.isJsonPrimitive -> if (el.asJsonPrimitive.isString) el.asString else el.toString()
            else -> el.toString()
        }
    }
    else -> raw.toString().takeIf { it.isNotBlank() }
}

internal suspend fun postCallSignalRetry(
    calls: CallRepository,
    uuid: String,
    type: String,
    payload: Map<String, Any?>,
    attempts: Int = 3,
): Boolean {
    var lastErr: Throwable? = null
    // return inside the inline repeat returns from the whole function, so the first success ends
    // it at once.
    repeat(attempts) { attempt ->
        try {
            calls.signal(uuid, type, payload)
            return true
        } catch (e: Throwable) {
            lastErr = e
        }
        // Waits grow after each failure: 350, 700, then 1050 ms with the default 3 attempts,
        // including a wait after the last failure.
        delay(350L * (attempt + 1))
    }
    // After the last failure the final error is logged, and false is returned without throwing.
    Log.e("CallScreen", "signal $type failed after $attempts: ${lastErr?.message}", lastErr)
    return false
}

internal suspend fun connectSfu(
    calls: CallRepository,
    call: CallDto,
    mediaMode: String,
    adapter: SfuRoomAdapter,
    onState: (String) -> Unit
) {
    // A call without a uuid returns without reporting any state.
    val cid = call.uuid ?: return
    onState("connecting")
    // Use prefetched credentials when available, otherwise ask the server.
    val creds = SfuCredentialsPrefetch.take(cid) ?: calls.sfuCredentials(cid) ?: return onState("needs_livekit_keys")
    val token = creds.token
    // A blank token is treated like missing credentials, and the adapter is never called.
    if (token.isNullOrBlank()) {
        onState("needs_livekit_keys")
        return
    }
    // Missing fields get defaults: provider and adapter "livekit", the call uuid as room name, an
    // empty identity, and the call's media mode. Later room states come from the adapter's own
    // callback, not from onState.
    adapter.connect(
        SfuCredentials(
            provider = creds.provider ?: "livekit",
            adapter = creds.adapter ?: "livekit",
            url = creds.url,
            wsUrl = creds.wsUrl,
            roomName = creds.roomName ?: cid,
            identity = creds.identity ?: "",
            displayName = creds.displayName,
            token = creds.token,
            mode = creds.mode ?: mediaMode,
            expiresAt = creds.expiresAt
        )
    )
}

@Composable
internal fun CallPartialHonestyStrip(
    hint: String,
    showRetry: Boolean,
    retryLabel: String,
    dismissLabel: String,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    showDismiss: Boolean = true
) {
    Spacer(Modifier.height(6.dp))
    // The hint is always shown. The button row is built only when at least one button is wanted.
    Text(
        text = hint,
        style = MaterialTheme.typography.bodySmall,
        color = Color.White.copy(alpha = 0.78f)
    )
    if (showRetry || showDismiss) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            if (showRetry) {
                TextButton(onClick = onRetry) {
                    Text(retryLabel, color = GlColors.Progress)
                }
            }
            if (showDismiss) {
                TextButton(onClick = onDismiss) {
                    Text(dismissLabel, color = Color.White.copy(alpha = 0.85f))
                }
            }
        }
    }
}

// Summary panel shown when a call ends: the status line, the duration, the quality
// rating stars, the retry and close actions.
@Composable
internal fun CallEndSummaryPanel(
    title: String,
    status: String,
    durationSec: Long,
    showRating: Boolean,
    qualityRating: Int,
    ratingSubmitted: Boolean,
    ratingBusy: Boolean,
    ratingError: String?,
    ratingInfo: String?,
    endActionBusy: String?,
    endActionError: String?,
    groupNoCallback: Boolean,
    failReason: String? = null,
    onRate: (Int) -> Unit,
    onRetryRating: () -> Unit,
    onDismissRating: () -> Unit,
    onMessage: () -> Unit,
    onCallBack: (() -> Unit)?,
    onRetryAction: () -> Unit,
    onDismissAction: () -> Unit,
    callBackIsVideo: Boolean,
    onClose: () -> Unit,
) {
    // Only "failed", "missed" and "rejected" get their own headline; any other status, including
    // "ended", shows "Call ended".
    val headline = when (status) {
        "failed" -> "Call failed"
        "missed" -> "Missed call"
        "rejected" -> "Declined"
        else -> "Call ended"
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(headline, color = Color.White, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(title, color = Color.White.copy(alpha = 0.9f))
        // A failed call shows its reason, or a fixed hint when the reason is null or blank.
        if (status == "failed") {
            val failText = failReason?.takeIf { it.isNotBlank() }
                ?: "Could not connect — check mic/camera, Wi‑Fi, then Call back."
            Spacer(Modifier.height(8.dp))
            Text(
                failText,
                color = Color.White.copy(alpha = 0.75f),
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(horizontal = 12.dp),
                textAlign = TextAlign.Center,
            )
        }
        // No duration line is shown when the duration is 0.
        if (durationSec > 0) {
            Spacer(Modifier.height(4.dp))
            Text(formatDuration(durationSec), color = Color.White.copy(alpha = 0.75f))
        }

        // The stars stay until a rating is marked submitted. Star n is filled when n is at most
        // the rating, so a rating of 3 fills three stars. Taps are disabled while a save is
        // running.
        if (showRating && !ratingSubmitted) {
            Spacer(Modifier.height(16.dp))
            Text("How was the call?", color = Color.White.copy(alpha = 0.8f))
            Row {
                for (n in 1..5) {
                    IconButton(onClick = { onRate(n) }, enabled = !ratingBusy) {
                        Icon(
                            if (n <= qualityRating) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = "$n",
                            tint = Color(0xFFFFD54F),
                        )
                    }
                }
            }
        }
        ratingInfo?.let {
            Text(it, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
        }
        // A rating error comes with its own retry and dismiss buttons; an action error below gets
        // its own pair.
        ratingError?.let {
            Text(it, color = Color(0xFFFFCDD2), style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRetryRating) { Text("Retry rating") }
            TextButton(onClick = onDismissRating) { Text("Dismiss") }
        }

        endActionError?.let {
            Text(it, color = Color(0xFFFFCDD2), style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRetryAction) { Text("Retry") }
            TextButton(onClick = onDismissAction) { Text("Dismiss") }
        }

        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Message, and Call back where it is shown, are disabled while any end action is busy.
            OutlinedButton(
                onClick = onMessage,
                enabled = endActionBusy == null,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.7f)),
            ) { Text("Message", maxLines = 1) }
            // Call back is hidden when the caller sets groupNoCallback or passes no lambda. Its
            // label depends on whether the call was video.
            if (!groupNoCallback && onCallBack != null) {
                FilledTonalButton(
                    onClick = onCallBack,
                    enabled = endActionBusy == null,
                ) {
                    Text(if (callBackIsVideo) "Video again" else "Call back")
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        TextButton(onClick = onClose) { Text("Close", color = Color.White) }
    }
}
