/*
 * Starts screen sharing for a call and mirrors each outcome in Compose state. When a uuid is
 * given, a foreground-service check runs first on the default dispatcher. If that check fails, or
 * starting the share throws, sharing is marked off, an error and an error tip are shown, and the
 * service is restarted without screen share. On success, camera and torch state are turned off and
 * a sharing tip is set.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallForegroundService
import com.qualeno.messenger.call.CallScreenShareHonesty
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prepares the call foreground service, then starts SFU / P2P screen share.
 */
suspend fun runScreenShare(
    uuid: String?,
    sfu: Boolean,
    context: Context,
    title: String,
    mediaMode: String,
    shareBusy: MutableState<Boolean>,
    screenSharing: MutableState<Boolean>,
    error: MutableState<String?>,
    shareHint: MutableState<String>,
    liveKitAdapter: LiveKitSfuRoomAdapter?,
    data: Intent,
    session: MutableState<WebRtcSession?>,
    status: MutableState<String>,
    cameraOn: MutableState<Boolean>,
    torchOn: MutableState<Boolean>,
) {
    val fgsOk =
        if (uuid == null) {
            // A null uuid skips the foreground-service check and counts as passed.
            true
        } else {
            withContext(Dispatchers.Default) {
                startForegroundCheck(
                    context,
                    title,
                    uuid,
                    mediaMode,
                )
            }
        }
    // shareBusy is cleared here because the early return skips the reset at the end.
    if (!fgsOk) {
        shareBusy.value = false
        screenSharing.value = false
        error.value = "Couldn’t prepare screen share (Android foreground service). Allow notifications, then Retry."
        shareHint.value =
            CallScreenShareHonesty.softTip(
                error = true,
                isSfu = sfu,
            )
        // Restarts the service with screen share off, using "Call" as the title when the given
        // title is blank.
        if (uuid != null) {
            CallForegroundService.start(
                context,
                if (title.isNotBlank()) title else "Call",
                uuid,
                mediaMode,
                onScreenShare = false,
            )
        }
        return
    }
    try {
        if (sfu) {
            // When the adapter is null, error(...) throws IllegalStateException, and the catch
            // below turns its message into the shown error.
            liveKitAdapter?.startScreenShare(data) ?: error("Group call not ready for screen share.")
        } else {
            val s = session.value
            check(s != null) { "Wait until the call is connected, then tap Share screen." }
            // Peer-to-peer sharing needs a session and a status of accepted, connected or
            // reconnecting; a failed check throws into the catch below with its message.
            val stOk = status.value in listOf("accepted", "connected", "reconnecting")
            check(stOk) { "Screen share is available after the call connects." }
            s.startScreenShare(data)
        }
        screenSharing.value = true
        cameraOn.value = false
        torchOn.value = false
        error.value = null
        shareHint.value =
            CallScreenShareHonesty.softTip(
                isSfu = sfu,
                sharing = true,
            )
    } catch (e: Throwable) {
        screenSharing.value = false
        error.value = CallScreenShareHonesty.humanize(e.message ?: e.toString())
        shareHint.value =
            CallScreenShareHonesty.softTip(
                error = true,
                isSfu = sfu,
            )
        if (uuid != null) {
            CallForegroundService.start(
                context,
                if (title.isNotBlank()) title else "Call",
                uuid,
                mediaMode,
                onScreenShare = false,
            )
        }
    }
    // Runs after both success and a caught failure, so the busy flag is released either way.
    shareBusy.value = false
}
