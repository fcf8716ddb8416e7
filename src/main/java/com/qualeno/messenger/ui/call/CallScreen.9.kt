package com.qualeno.messenger.ui.call

import android.content.Context
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.qualeno.messenger.call.CallScreenShareHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import kotlinx.coroutines.delay

/**
 * 125 gives "2:05". Minutes never roll over into hours, so 3725 gives "62:05".
 */
private fun formatDuration(sec: Long): String {
    val m = sec / 60
    val s = sec % 60
    return "%d:%02d".format(m, s)
}

private fun String?.isAudioRouteHonesty(): Boolean {
    // A null route label never counts as an audio-route message.
    if (this == null) return false
    return contains("speaker", ignoreCase = true) ||
        contains("earpiece", ignoreCase = true) ||
        contains("Bluetooth", ignoreCase = true) ||
        contains("audio route", ignoreCase = true) ||
        contains("SCO", ignoreCase = true)
}

private fun isComposeScopeNoise(raw: String?): Boolean {
    val s = raw.orEmpty()
    return s.contains("coroutine scope left the composition", ignoreCase = true) ||
        s.contains("left the composition", ignoreCase = true) ||
        s.contains("StandaloneCoroutine was cancelled", ignoreCase = true)
}

private fun isSdpNullNoise(raw: String?): Boolean {
    val s = raw.orEmpty()
    return s.contains("SessionDescription is NULL", ignoreCase = true) ||
        s.contains("setRemoteOffer failed", ignoreCase = true) ||
        s.contains("setRemoteAnswer failed", ignoreCase = true) ||
        s.contains("remote SDP missing", ignoreCase = true)
}

/** Prefer short caller-facing copy over raw stack traces. */
private fun humanCallError(raw: String?): String {
    val s = raw.orEmpty()
    return when {
        // Order matters. The VPN check runs before the "blocked" branch, so "VPN/network blocked"
        // keeps its own text instead of becoming "Cannot call this user".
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
        // Any remaining message with "blocked" or "unavailable" lands here, so later branches only
        // see text without those words.
        s.contains("blocked", ignoreCase = true) || s.contains("unavailable", ignoreCase = true) ->
            "Cannot call this user"
        s.contains("not available in groups", ignoreCase = true) ->
            "Open the group → Call → Everyone (group call), or pick one member for 1:1"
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
        // Null and empty input both reach this branch, because the input was turned into an empty
        // string.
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
    // Any value other than "resume", including null, pauses the camera.
    if (bgAction.value == "resume") {
        if (cameraStarted.value) {
            callScreenResumeCameraFromBackground(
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
            // Marks the camera as started before resuming, so the resume call sees it as started.
            cameraStarted.value = true
            callScreenResumeCameraFromBackground(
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
        callScreenPauseCameraForBackground(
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
    content()
}

/** Parse SDP whether the API returns String, nested object, or odd JSON shape. */
private fun payloadSdp(payload: Map<String, Any?>?): String? {
    if (payload == null) return null
    // Named keys are tried first. The loop below then accepts any value that yields SDP.
    for (key in listOf("sdp", "description", "sessionDescription", "offer", "answer")) {
        val sdp = sdpRawToText(payload[key])?.let { WebRtcSession.sanitizeSdp(it) } ?: continue
        // Only text starting with "v=0" after sanitizing counts as SDP. Other strings in the
        // payload are skipped.
        if (sdp.startsWith("v=0")) return sdp
    }
    for (v in payload.values) {
        val sdp = sdpRawToText(v)?.let { WebRtcSession.sanitizeSdp(it) } ?: continue
        if (sdp.startsWith("v=0")) return sdp
    }
    // Only key names are logged, not the payload values.
    Log.w("CallScreen", "payloadSdp miss keys=${payload.keys}")
    return null
}

private fun sdpRawToText(raw: Any?): String? = when (raw) {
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
            // A non-string primitive, such as a number, is returned as its JSON text. payloadSdp
            // then rejects it unless it starts with "v=0".
            el.isJsonPrimitive -> if (el.asJsonPrimitive.isString) el.asString else el.toString()
            else -> el.toString()
        }
    }
    else -> raw.toString().takeIf { it.isNotBlank() }
}

private suspend fun postCallSignalRetry(
    calls: CallRepository,
    uuid: String,
    type: String,
    payload: Map<String, Any?>,
    attempts: Int = 3,
): Boolean {
    var lastErr: Throwable? = null
    // Waits 350 ms, then 700 ms, then 1050 ms, scaling with the attempt. It also waits after the
    // last failure, so three failures take about 2.1 s before returning false. With attempts of 0
    // or less, no signal is sent and the result is false.
    repeat(attempts) { attempt ->
        try {
            calls.signal(uuid, type, payload)
            // This returns from postCallSignalRetry itself, not just from the repeat block, so
            // later attempts are skipped once a send succeeds.
            return true
        } catch (e: Throwable) {
            lastErr = e
        }
        delay(350L * (attempt + 1))
    }
    Log.e("CallScreen", "signal $type failed after $attempts: ${lastErr?.message}", lastErr)
    return false
}
