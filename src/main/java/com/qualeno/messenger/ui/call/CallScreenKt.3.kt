package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouteResult
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallBtAudioRouteHonesty
import com.qualeno.messenger.call.CallSpeakerRouteHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.util.AppPermissions

/** Apply route manager result + honesty; shared by toggle and long-press cycle. */
private fun applyAudioRouteResult(
    router: CallAudioRouter,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    isAudioRouteSwitching: MutableState<Boolean>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    result: CallAudioRouteResult,
    fullCycleBt: Boolean,
) {
    // Captured before the overwrite so the Bluetooth rebind check below can still see the route
    // being left.
    val prevRoute = currentAudioRoute.value
    currentAudioRoute.value = result.applied
    availableAudioRoutes.value = router.availableRoutes()
    // Cleared here on success. The callers' onFailure clears it if the router call throws.
    isAudioRouteSwitching.value = false
    webRtcSession.value?.onAudioRouteChanged(result.applied.name)
    adapter?.onAudioRouteChanged(result.applied.name)
    // Wrapped on its own so a failure in re-applying noise suppression does not skip the rebind
    // and honesty steps below.
    if (noiseSuppressionEnabled.value) {
        runCatching {
            webRtcSession.value?.setAudioProcessing(true, isAudioProcessingEnabled.value)
            adapter?.setNoiseSuppressionPreferred(true)
        }
    }
    // Bluetooth on either side of the switch needs the audio rebound.
    if (prevRoute == CallAudioRoute.BLUETOOTH ||
        result.applied == CallAudioRoute.BLUETOOTH ||
        result.requested == CallAudioRoute.BLUETOOTH
    ) {
        // Rebinds when Bluetooth is the route left, the route reached, or only the route asked
        // for. A Bluetooth request that fell back to another route is therefore still rebound.
        webRtcSession.value?.rebindAudioAfterRouteChange(isBluetoothRebindRequested.value)
        adapter?.rebindAudioAfterRouteChange(isBluetoothRebindRequested.value)
    }
    // The result's own message wins. consumeLastHonesty is only called when that message is null,
    // so otherwise the router's pending text is not consumed.
    val routeHonesty = result.message ?: router.consumeLastHonesty()
    if (!result.matched) {
        // This fallback text is in both dismiss lists, so either dismiss can clear it.
        val msg = routeHonesty ?: "Audio route fell back (OEM limits)."
        if (fullCycleBt) {
            if (CallBtAudioRouteHonesty.showRetryDismiss()) {
                speakerRouteMessage.value = routeHonesty ?: msg
            } else if (speakerRouteMessage.value.isAudioRouteHonesty()) {
                speakerRouteMessage.value = null
            }
            honestyTip.value = CallBtAudioRouteHonesty.softErrorTip(routeHonesty)
        } else {
            if (CallSpeakerRouteHonesty.showRetryDismiss()) {
                speakerRouteMessage.value = routeHonesty ?: msg
            } else if (speakerRouteMessage.value.isAudioRouteHonesty()) {
                speakerRouteMessage.value = null
            }
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                error = true,
                appliedRoute = result.applied,
                hasBluetooth = router.hasBluetooth(),
            )
        }
    } else if (routeHonesty != null) {
        honestyTip.value = if (fullCycleBt) {
            CallBtAudioRouteHonesty.softDecorate(
                routeHonesty,
                result.applied,
                router.hasBluetooth(),
            )
        } else {
            CallSpeakerRouteHonesty.decorateTip(
                routeHonesty,
                result.applied,
                router.hasBluetooth(),
            )
        }
        // On a matched route the tip carries the honesty text, so a stale route banner is removed.
        if (speakerRouteMessage.value.isAudioRouteHonesty()) speakerRouteMessage.value = null
    } else {
        if (speakerRouteMessage.value.isAudioRouteHonesty()) speakerRouteMessage.value = null
        honestyTip.value = if (fullCycleBt) {
            CallBtAudioRouteHonesty.softTip(
                appliedRoute = result.applied,
                hasBluetooth = router.hasBluetooth(),
            )
        } else {
            CallSpeakerRouteHonesty.softTip(
                appliedRoute = result.applied,
                hasBluetooth = router.hasBluetooth(),
            )
        }
    }
}

/**
 * Short-tap toggle between speaker and earpiece. Guards run in a fixed order and the first hit
 * sets a message and tip, then stops.
 */
internal fun toggleAudioRoute(
    router: CallAudioRouter,
    isAudioRouteSwitching: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    isPipActive: MutableState<Boolean>,
    isCallMinimized: MutableState<Boolean>,
    isCallPaused: MutableState<Boolean>,
    lastSignalingStatus: MutableState<String?>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
) {
    // runCatching is inline, so each return below exits toggleAudioRoute and onFailure does not
    // run.
    runCatching {
        if (isAudioRouteSwitching.value || router.isBusy()) {
            val msg = "Audio route still switching…"
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                audioBusy = true,
            )
            return
        }
        if (isPipActive.value) {
            val msg = "Exit PiP before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                pipActive = true,
            )
            return
        }
        if (isCallMinimized.value) {
            val msg = "Expand the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                minimized = true,
            )
            return
        }
        if (isCallPaused.value) {
            val msg = "Resume the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                inCall = true,
            )
            return
        }
        val status = lastSignalingStatus.value
        // A null status is not in the list. Ringing and calling count as joined, so the route can
        // change before the call is answered.
        if (status !in listOf("accepted", "connected", "reconnecting", "ringing", "calling")) {
            // Unlike the Bluetooth cycle, the not-joined case here shows nothing unless
            // retry/dismiss banners are enabled.
            if (!CallSpeakerRouteHonesty.showRetryDismiss()) return
            val msg = "Join the call before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                notJoined = true,
            )
            return
        }
        // Refreshed before the empty check so the check sees current devices, not the list from
        // the last switch.
        availableAudioRoutes.value = router.availableRoutes()
        if (availableAudioRoutes.value.isEmpty()) {
            val msg = "No audio output routes available on this device."
            speakerRouteMessage.value = msg
            honestyTip.value = CallSpeakerRouteHonesty.softTip(
                noRoutes = true,
            )
            return
        }
        // Set before the router call so a second tap during the switch hits the busy guard.
        isAudioRouteSwitching.value = true
        honestyTip.value = CallSpeakerRouteHonesty.softTip(
            audioBusy = true,
        )
        // Named arguments are evaluated in order, so the router switch runs before
        // applyAudioRouteResult reads the previous route.
        applyAudioRouteResult(
            router = router,
            adapter = adapter,
            currentAudioRoute = currentAudioRoute,
            availableAudioRoutes = availableAudioRoutes,
            isAudioRouteSwitching = isAudioRouteSwitching,
            webRtcSession = webRtcSession,
            noiseSuppressionEnabled = noiseSuppressionEnabled,
            isAudioProcessingEnabled = isAudioProcessingEnabled,
            isBluetoothRebindRequested = isBluetoothRebindRequested,
            speakerRouteMessage = speakerRouteMessage,
            honestyTip = honestyTip,
            result = router.cycleSpeakerEarpiecePreferred(),
            fullCycleBt = false,
        )
    }.onFailure {
        // Reset so a thrown router call does not leave later taps stuck on the busy guard.
        isAudioRouteSwitching.value = false
        val safe = CallSpeakerRouteHonesty.softTip(
            error = true,
        )
        honestyTip.value = safe
        if (CallSpeakerRouteHonesty.showRetryDismiss()) {
            speakerRouteMessage.value = "Audio route fell back (OEM limits)."
        }
    }
}

/** True when the shown message is a speaker-route honesty message that dismiss may clear. */
internal fun speakerRouteHonestyFailed(speaker: MutableState<String?>): Boolean {
    val msg = speaker.value ?: return false
    // Known texts match exactly. Any other route-honesty text counts only if it does not mention
    // Bluetooth or SCO (ignoring case). Those are left for the Bluetooth dismiss.
    return when (msg) {
        "Audio route still switching…" -> true
        "No audio output routes available on this device." -> true
        "Join the call before changing speaker / earpiece." -> true
        "Resume the call before changing audio route." -> true
        "Exit PiP before changing speaker / earpiece." -> true
        "Expand the call before changing audio route." -> true
        "Audio route fell back (OEM limits)." -> true
        "Couldn’t switch to speaker — OEM audio limits; try again." -> true
        "Couldn’t switch to earpiece — OEM audio limits; try again." -> true
        else ->
            !msg.contains("Bluetooth", true) &&
                !msg.contains("SCO", true) &&
                msg.isAudioRouteHonesty()
    }
}

private fun dismissSpeakerRouteHonesty(
    speaker: MutableState<String?>,
    tip: MutableState<String?>,
) {
    // The message is cleared only if it is speaker-route honesty. The tip is always cleared.
    if (speakerRouteHonestyFailed(speaker)) speaker.value = null
    tip.value = null
}

/**
 * Long-press full cycle including Bluetooth. It has the same guard order as the toggle, with
 * Bluetooth tips and its own busy text.
 */
internal fun cycleFullAudioRoute(
    router: CallAudioRouter,
    context: Context,
    isAudioRouteSwitching: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    isPipActive: MutableState<Boolean>,
    isCallMinimized: MutableState<Boolean>,
    isCallPaused: MutableState<Boolean>,
    lastSignalingStatus: MutableState<String?>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
) {
    runCatching {
        if (isAudioRouteSwitching.value || router.isBusy()) {
            val msg = "Bluetooth SCO still connecting…"
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                audioBusy = true,
            )
            return
        }
        if (isPipActive.value) {
            val msg = "Exit PiP before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                pipActive = true,
            )
            return
        }
        if (isCallMinimized.value) {
            val msg = "Expand the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                minimized = true,
            )
            return
        }
        if (isCallPaused.value) {
            val msg = "Resume the call before changing audio route."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                pausedCall = true,
            )
            return
        }
        val status = lastSignalingStatus.value
        // This path always shows the not-joined message, with no retry/dismiss check.
        if (status !in listOf("accepted", "connected", "reconnecting", "ringing", "calling")) {
            val msg = "Join the call before changing speaker / earpiece."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                notJoined = true,
            )
            return
        }
        availableAudioRoutes.value = router.availableRoutes()
        if (availableAudioRoutes.value.isEmpty()) {
            val msg = "No audio output routes available on this device."
            speakerRouteMessage.value = msg
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                noRoutes = true,
            )
            return
        }
        // Without a Bluetooth device the cycle still runs among the remaining routes. Only a
        // missing permission stops it.
        if (!router.hasBluetooth()) {
            if (router.bluetoothPermissionMissing()) {
                // Returns before the switching flag is set, so no busy state is left behind while
                // the user is in Settings.
                AppPermissions.openAppPermissionSettings(context)
                honestyTip.value = "Bluetooth permission required — allow it in Settings, then long-press again."
                return
            }
            honestyTip.value = if (router.isA2dpOnly()) {
                CallBtAudioRouteHonesty.softTip(
                    musicOnly = true,
                )
            } else {
                CallBtAudioRouteHonesty.softTip(
                    noDevice = true,
                )
            }
        }
        isAudioRouteSwitching.value = true
        // Any non-blank tip is kept, including the music-only or no-device tip just set. The
        // in-flight tip is used only when the tip is empty.
        if (honestyTip.value.isNullOrBlank()) {
            honestyTip.value = CallBtAudioRouteHonesty.softTip(
                cycleInFlight = true,
            )
        }
        applyAudioRouteResult(
            router = router,
            adapter = adapter,
            currentAudioRoute = currentAudioRoute,
            availableAudioRoutes = availableAudioRoutes,
            isAudioRouteSwitching = isAudioRouteSwitching,
            webRtcSession = webRtcSession,
            noiseSuppressionEnabled = noiseSuppressionEnabled,
            isAudioProcessingEnabled = isAudioProcessingEnabled,
            isBluetoothRebindRequested = isBluetoothRebindRequested,
            speakerRouteMessage = speakerRouteMessage,
            honestyTip = honestyTip,
            result = router.cycleDetailed(),
            fullCycleBt = true,
        )
    }.onFailure {
        isAudioRouteSwitching.value = false
        honestyTip.value = CallBtAudioRouteHonesty.softTip(
            error = true,
        )
        if (CallBtAudioRouteHonesty.showRetryDismiss()) {
            speakerRouteMessage.value = "Audio route fell back (OEM limits)."
        }
    }
}

/** True when the shown message is a Bluetooth-route honesty message that dismiss may clear. */
internal fun btAudioRouteHonestyFailed(speaker: MutableState<String?>): Boolean {
    val msg = speaker.value ?: return false
    // Broader than the speaker check: any text containing Bluetooth, SCO or Headset (ignoring
    // case) matches. The speaker check excludes Bluetooth and SCO texts.
    return when (msg) {
        "Audio route still switching…" -> true
        "Bluetooth SCO still connecting…" -> true
        "No audio output routes available on this device." -> true
        "No Bluetooth headset for this call — pair SCO/headset, then try again." -> true
        "Bluetooth SCO failed — using earpiece/wired. OEM limits; not live-proven." -> true
        "Bluetooth disconnected — switched to earpiece/wired (OEM)." -> true
        "Headset unplugged — switched to earpiece." -> true
        "Bluetooth didn’t switch — try reconnecting SCO / headset (OEM limits)." -> true
        "Bluetooth looks music-only (A2DP) — call SCO may fail on this OEM." -> true
        "Join the call before changing speaker / earpiece." -> true
        "Resume the call before changing audio route." -> true
        "Exit PiP before changing speaker / earpiece." -> true
        "Expand the call before changing audio route." -> true
        "Audio route fell back (OEM limits)." -> true
        else -> msg.contains("Bluetooth", true) ||
            msg.contains("SCO", true) ||
            msg.contains("Headset", true)
    }
}

private fun dismissBtAudioRouteHonesty(
    speaker: MutableState<String?>,
    tip: MutableState<String?>,
) {
    if (btAudioRouteHonestyFailed(speaker)) speaker.value = null
    // Unlike the speaker dismiss, the tip is cleared only when isBtHonestyHint recognises it.
    // Other tips survive.
    if (CallBtAudioRouteHonesty.isBtHonestyHint(tip.value)) tip.value = null
}

/**
 * Retry is the full cycle again with every guard, so a retry during a switch or in PiP gets the
 * same guard messages.
 */
private fun retryBtAudioRouteHonesty(
    router: CallAudioRouter,
    context: Context,
    isAudioRouteSwitching: MutableState<Boolean>,
    speakerRouteMessage: MutableState<String?>,
    honestyTip: MutableState<String?>,
    isPipActive: MutableState<Boolean>,
    isCallMinimized: MutableState<Boolean>,
    isCallPaused: MutableState<Boolean>,
    lastSignalingStatus: MutableState<String?>,
    availableAudioRoutes: MutableState<List<CallAudioRoute>>,
    adapter: LiveKitSfuRoomAdapter?,
    currentAudioRoute: MutableState<CallAudioRoute>,
    webRtcSession: MutableState<WebRtcSession?>,
    noiseSuppressionEnabled: MutableState<Boolean>,
    isAudioProcessingEnabled: MutableState<Boolean>,
    isBluetoothRebindRequested: MutableState<Boolean>,
) {
    // No separate retry state is kept. The outcome comes entirely from cycleFullAudioRoute.
    cycleFullAudioRoute(
        router = router,
        context = context,
        isAudioRouteSwitching = isAudioRouteSwitching,
        speakerRouteMessage = speakerRouteMessage,
        honestyTip = honestyTip,
        isPipActive = isPipActive,
        isCallMinimized = isCallMinimized,
        isCallPaused = isCallPaused,
        lastSignalingStatus = lastSignalingStatus,
        availableAudioRoutes = availableAudioRoutes,
        adapter = adapter,
        currentAudioRoute = currentAudioRoute,
        webRtcSession = webRtcSession,
        noiseSuppressionEnabled = noiseSuppressionEnabled,
        isAudioProcessingEnabled = isAudioProcessingEnabled,
        isBluetoothRebindRequested = isBluetoothRebindRequested,
    )
}

/** Single banner hint — priority: PiP > BT > route honesty. */
internal fun pipBtHoldHint(
    pipHoldHint: MutableState<String?>,
    btHoldHint: MutableState<String?>,
    honestyTip: MutableState<String?>,
): String? = pipHoldHint.value ?: btHoldHint.value ?: honestyTip.value
