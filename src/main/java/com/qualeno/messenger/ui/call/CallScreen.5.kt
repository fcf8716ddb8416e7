package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallBtAudioRouteHonesty
import com.qualeno.messenger.call.CallEndHonesty
import com.qualeno.messenger.call.CallQualityRatingStore
import com.qualeno.messenger.call.CallSpeakerRouteHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CallDto
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun retryPipBtHoldHonesty(
    holdError: MutableState<String?>,
    holdInfo: MutableState<String?>,
    holdRetryError: MutableState<String?>,
    holdFlag: Boolean,
    roomAdapter: LiveKitSfuRoomAdapter?,
    holdBusy: MutableState<Boolean>,
    pipBusy: MutableState<Boolean>,
    pipError: MutableState<String?>,
    pipInfo: MutableState<String?>,
    session: MutableState<WebRtcSession?>?,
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
    router: CallAudioRouter?,
    btBusy: MutableState<Boolean>,
    btMessage: MutableState<String?>,
    routes: MutableState<List<CallAudioRoute>>,
    selectedRoute: MutableState<CallAudioRoute?>,
    routeActive: MutableState<Boolean>,
    routeFlag: MutableState<Boolean>,
) {
    // Only the first failing check is retried, in the order hold, PiP, Bluetooth route, speaker
    // route. All four checks read holdError.
    when {
        holdHonestyFailed(holdError) ->
            retryHoldHonesty(
                holdInfo = holdInfo,
                holdRetryError = holdRetryError,
                holdError = holdError,
                holdFlag = holdFlag,
                roomAdapter = roomAdapter,
                holdBusy = holdBusy,
                pipBusy = pipBusy,
                pipError = pipError,
                pipInfo = pipInfo,
                session = session,
                holdActive = holdActive,
                pipActive = pipActive,
                speakerActive = speakerActive,
                btActive = btActive,
                ringing = ringing,
                endBusy = endBusy,
                retryBusy = retryBusy
            )
        pipHonestyFailed(holdError) ->
            retryPipHonesty(
                pipRetryBusy = pipRetryBusy,
                pipHomeError = holdError,
                pipRetryMessage = pipRetryMessage,
                pipFlag = pipFlag,
                context = context,
                pipError = pipError,
                holdBusy = holdBusy,
                pipBusy = pipBusy,
                endBusy = endBusy,
                btFlag = btFlag
            )
        btAudioRouteHonestyFailed(holdError) ->
            retryBtAudioRouteHonesty(
                router = router,
                context = context,
                btBusy = btBusy,
                btMessage = holdError,
                btStateMessage = btMessage,
                holdBusy = holdBusy,
                pipBusy = pipBusy,
                holdActive = holdActive,
                holdError = pipError,
                routes = routes,
                roomAdapter = roomAdapter,
                selectedRoute = selectedRoute,
                session = session,
                speakerActive = routeActive,
                pipActive = routeFlag,
                btActive = pipActive
            )
        speakerRouteHonestyFailed(holdError) ->
            toggleAudioRoute(
                router = router,
                btBusy = btBusy,
                btMessage = holdError,
                btStateMessage = btMessage,
                holdBusy = holdBusy,
                pipBusy = pipBusy,
                holdActive = holdActive,
                holdError = pipError,
                routes = routes,
                roomAdapter = roomAdapter,
                selectedRoute = selectedRoute,
                session = session,
                speakerActive = routeActive,
                pipActive = routeFlag,
                btActive = pipActive
            )
    }
}

internal fun dismissPipBtHoldHonesty(
    holdError: MutableState<String?>,
    holdInfo: MutableState<String?>,
    pipError: MutableState<String?>,
    dismissError: MutableState<String?>,
) {
    // This uses the same priority as the retry. When nothing has failed, only the dismiss error is
    // cleared.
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

/**
 * && binds tighter than ||, so the Bluetooth and speaker failures count only when their
 * showRetryDismiss() is true. Hold and PiP failures always show retry.
 */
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
    // The flag is set before the report is launched, so a second call here, for example from both
    // end and disconnect, sends nothing. It stays set even if the report fails, so metrics are
    // never retried.
    if (isMetricsSent(metricsSent)) return
    setMetricsSent(metricsSent, true)
    val now = System.currentTimeMillis()
    val roomModeForMetrics = readCall(callState)?.roomMode ?: defaultRoomMode
    val payload = mutableMapOf<String, Any?>(
        "ice_final_state" to readIceState(iceState),
        "disconnect_reason" to disconnectReason,
        "media_mode" to mediaMode,
        "room_mode" to roomModeForMetrics,
        "platform" to "android",
        "app_version" to "1.02.91",
    )
    if (readRingMs(ringStartMs) > 0) {
        payload["ring_to_accept_ms"] = (readRingMs(ringStartMs) - readAcceptMs(acceptMs)).coerceAtLeast(0L)
    }
    if (readFirstMediaMs(firstMediaMs) > 0) {
        // First media is measured from ring start when there is one, otherwise from accept. For
        // example, ring start 2000 and first media 5200 give 3200 ms.
        val start = if (readRingMs(ringStartMs) > 0) readRingMs(ringStartMs) else readAcceptMs(acceptMs)
        payload["time_to_first_media_ms"] = (readFirstMediaMs(firstMediaMs) - start).coerceAtLeast(0L)
    }
    if (readCallStart(callStartMs) > 0) {
        // A clock that moved backwards would give a negative duration, so it is clamped to 0.
        payload["duration_ms"] = (now - readCallStart(callStartMs)).coerceAtLeast(0L)
    }
    scope.launch {
        // Failures are swallowed; metrics are best effort and never surface to the user.
        runCatching { repository.reportMetrics(uuid, payload) }
    }
}

private fun dismissEndRatingHonesty(
    ratingError: MutableState<String?>,
    ratingInfo: MutableState<String?>,
) {
    setRatingError(ratingError, null)
    // Only the busy notice is cleared; "Saving rating…" and the thank-you message stay visible.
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
    // An out-of-range tap is clamped rather than rejected, so 0 becomes 1 and 9 becomes 5.
    val clamped = rating.coerceIn(1, 5)
    // This is checked before the stored value is touched, so a second tap cannot overwrite the
    // rating that is still being sent.
    if (isRatingBusy(ratingBusy)) {
        setRatingInfo(ratingInfo, "Still saving your last rating…")
        setRatingError(ratingError, "Still saving your last rating…")
        return
    }
    val uuid = readCall(callState)?.uuid
    if (uuid.isNullOrBlank()) {
        setRatingError(ratingError, "Can't save rating — this call has no id yet.")
        setRatingInfo(ratingInfo, null)
        return
    }
    // The rating is stored locally and marked saved before the network report, so it stays saved
    // even if the report fails.
    writeRatingValue(ratingValue, clamped)
    CallQualityRatingStore.save(context, uuid, clamped)
    setRatingSaved(ratingSaved, true)
    setRatingError(ratingError, null)
    setRatingInfo(ratingInfo, "Saving rating…")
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
        // Busy is cleared before the outcome is applied, so a retry from the error state is
        // accepted straight away.
        setRatingBusy(ratingBusy, false)
        outcome
            .onSuccess {
                setRatingInfo(ratingInfo, "Thanks for your feedback")
                setRatingError(ratingError, null)
            }
            .onFailure { error ->
                setRatingInfo(ratingInfo, null)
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
    // An unset or invalid stored rating does nothing here. Passing it on would let the clamp turn
    // 0 into a rating of 1.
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

private fun freezeDurationIfNeeded(
    callStartMs: MutableLongState,
    frozenDuration: MutableLongState,
) {
    // A frozen duration of 0 means it has not been frozen yet, so the first call wins. For
    // example, a start of 10_000 and a now of 75_500 freeze 65 s. A call shorter than one second
    // freezes 0, so a later call can freeze it again.
    if (readCallStart(callStartMs) > 0 && readFrozenDuration(frozenDuration) == 0L) {
        setFrozenDuration(
            frozenDuration,
            ((System.currentTimeMillis() - readCallStart(callStartMs)) / 1000L).coerceAtLeast(0L),
        )
    }
}

/**
 * A null status is never terminal.
 */
internal fun isTerminalCallStatus(status: String?): Boolean =
    status in listOf("ended", "rejected", "missed", "failed")

/**
 * Merges a status pushed by the server with the local one. For example, local "connected", remote
 * "ringing" and ICE "CHECKING" returns "connected"; a null remote keeps the local status.
 */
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
            remote == null || !isTerminalCallStatus(remote) -> readCallStatus(callStatus)
            else -> remote
        }
    }
    if (remote == null) return readCallStatus(callStatus)
    var next = remote
    // A terminal remote status returns here, before the ICE check, so a link that is still
    // connected cannot turn "ended" back into "connected".
    if (isTerminalCallStatus(next)) return next
    // A connected ICE link wins; otherwise a stale accepted/ringing must not roll back a live call.
    if (readIceState(iceState) == "CONNECTED" || readIceState(iceState) == "COMPLETED") {
        next = "connected"
    } else if (
        readCallStatus(callStatus) in listOf("connected", "reconnecting") &&
        next in listOf("accepted", "ringing")
    ) {
        next = readCallStatus(callStatus)
    }
    return next
}
