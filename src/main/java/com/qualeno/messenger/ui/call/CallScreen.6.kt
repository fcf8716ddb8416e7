package com.qualeno.messenger.ui.call

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableLongState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.CallAudioRouter
import com.qualeno.messenger.call.CallScreenShareHonesty
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.call.LiveKitSfuRoomAdapter
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CallDto
import com.qualeno.messenger.util.AppPermissions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Call screen helpers: the screen-share request flow and its status messages, the retry and
// dismiss paths, the incoming-call decline flow, and turning the in-call camera on.
private fun requestScreenShare(
  context: Context,
  adapter: LiveKitSfuRoomAdapter?,
  callStatus: String?,
  roomMode: String?,
  isSfuRoom: Boolean,
  connectionState: String?,
  session: WebRtcSession?,
  launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
  callState: CallDto?,
  shareStopping: Boolean,
  stopBusy: Boolean,
  stopError: Boolean,
  shareStarting: Boolean,
  pipActive: Boolean,
  callMinimized: Boolean,
  callOnHold: Boolean,
  activeCallUuid: String?,
  peerUserId: String?,
  onStartingChange: (Boolean) -> Unit,
  onMsg: (String?) -> Unit,
  onTip: (String?) -> Unit,
  onStopBusyChange: (Boolean) -> Unit,
  onStopErrorChange: (Boolean) -> Unit,
  onShareStoppingChange: (Boolean) -> Unit,
) {
  if (shareStarting) {
    onMsg("Still starting screen share…")
    onTip(
      CallScreenShareHonesty.softTip(
        shareStarting = true,
      ),
    )
    return
  }
  if (pipActive) {
    onMsg("Exit PiP before Share screen.")
    onTip(
      CallScreenShareHonesty.softTip(
        pipActive = true,
      ),
    )
    return
  }
  if (callMinimized) {
    onMsg("Expand the call before Share screen.")
    onTip(
      CallScreenShareHonesty.softTip(
        callMinimized = true,
      ),
    )
    return
  }
  if (callOnHold) {
    onMsg("Resume the call before sharing your screen.")
    onTip(
      CallScreenShareHonesty.softTip(
        callOnHold = true,
      ),
    )
    return
  }
  // The call's own room mode wins; the caller's mode is only a fallback.
  val effectiveRoomMode = callState?.roomMode ?: roomMode
  if (effectiveRoomMode == "sfu") {
    if (adapter != null && connectionState == "connected") {
      if (adapter.isScreenSharing || shareStopping) {
        stopScreenShareUi(
          roomMode = roomMode,
          isSfuRoom = isSfuRoom,
          onStartingChange = onStartingChange,
          onTip = onTip,
          callState = callState,
          adapter = adapter,
          session = session,
          onMsg = onMsg,
          shareStopping = shareStopping,
          onShareStoppingChange = onShareStoppingChange,
          stopBusy = stopBusy,
          onStopBusyChange = onStopBusyChange,
          stopError = stopError,
          onStopErrorChange = onStopErrorChange,
          context = context,
          activeCallUuid = activeCallUuid,
          peerUserId = peerUserId,
        )
      } else {
        onMsg(null)
        onStartingChange(true)
        onTip(
          CallScreenShareHonesty.softTip(
            launchedProjection = true,
            groupCall = true,
          ),
        )
        val mpm = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        launcher.launch(mpm.createScreenCaptureIntent())
      }
    } else {
      onMsg("Join the group call (connected) before sharing your screen.")
      onTip(
        CallScreenShareHonesty.softTip(
          notConnected = true,
          groupCall = true,
        ),
      )
    }
    return
  }
  if (session == null) {
    onMsg("Wait until the call is connected, then tap Share screen.")
    onTip(
      CallScreenShareHonesty.softTip(
        noWebRtcSession = true,
      ),
    )
    return
  }
  if (callStatus != "accepted" && callStatus != "connected" && callStatus != "reconnecting") {
    onMsg("Screen share is available after the call connects.")
    onTip(
      CallScreenShareHonesty.softTip(
        notConnected = true,
      ),
    )
    return
  }
  if (session.isScreenSharing || shareStopping) {
    stopScreenShareUi(
      roomMode = roomMode,
      isSfuRoom = isSfuRoom,
      onStartingChange = onStartingChange,
      onTip = onTip,
      callState = callState,
      adapter = adapter,
      session = session,
      onMsg = onMsg,
      shareStopping = shareStopping,
      onShareStoppingChange = onShareStoppingChange,
      stopBusy = stopBusy,
      onStopBusyChange = onStopBusyChange,
      stopError = stopError,
      onStopErrorChange = onStopErrorChange,
      context = context,
      activeCallUuid = activeCallUuid,
      peerUserId = peerUserId,
    )
    return
  }
  onMsg(null)
  onStartingChange(true)
  onTip(
    CallScreenShareHonesty.softTip(
      launchedProjection = true,
    ),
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
  if (screenShareHonestyFailed(msg)) {
    onMsg(null)
  }
  onTip(null)
}

private fun retryScreenShareHonesty(
  shareStarting: Boolean,
  context: Context,
  adapter: LiveKitSfuRoomAdapter?,
  callStatus: String?,
  roomMode: String?,
  isSfuRoom: Boolean,
  connectionState: String?,
  session: WebRtcSession?,
  launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
  callState: CallDto?,
  shareStopping: Boolean,
  stopBusy: Boolean,
  stopError: Boolean,
  pipActive: Boolean,
  callMinimized: Boolean,
  callOnHold: Boolean,
  activeCallUuid: String?,
  peerUserId: String?,
  onStartingChange: (Boolean) -> Unit,
  onMsg: (String?) -> Unit,
  onTip: (String?) -> Unit,
  onStopBusyChange: (Boolean) -> Unit,
  onStopErrorChange: (Boolean) -> Unit,
  onShareStoppingChange: (Boolean) -> Unit,
) {
  if (shareStarting) {
    onTip(
      CallScreenShareHonesty.softTip(
        shareStarting = true,
      ),
    )
    onMsg("Still starting screen share…")
    return
  }
  requestScreenShare(
    context = context,
    adapter = adapter,
    callStatus = callStatus,
    roomMode = roomMode,
    isSfuRoom = isSfuRoom,
    connectionState = connectionState,
    session = session,
    launcher = launcher,
    callState = callState,
    shareStopping = shareStopping,
    stopBusy = stopBusy,
    stopError = stopError,
    shareStarting = shareStarting,
    pipActive = pipActive,
    callMinimized = callMinimized,
    callOnHold = callOnHold,
    activeCallUuid = activeCallUuid,
    peerUserId = peerUserId,
    onStartingChange = onStartingChange,
    onMsg = onMsg,
    onTip = onTip,
    onStopBusyChange = onStopBusyChange,
    onStopErrorChange = onStopErrorChange,
    onShareStoppingChange = onShareStoppingChange,
  )
}

private fun dismissIncomingFsiHonesty(
  msg: String?,
  onActionError: (String?) -> Unit,
  onMsg: (String?) -> Unit,
) {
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

private fun performIncomingDecline(
  scope: CoroutineScope,
  repository: CallRepository,
  callState: CallDto?,
  pendingIncomingUuid: String?,
  declineMessageBusy: Boolean,
  actionBusy: String?,
  context: Context,
  connectedAtMs: MutableLongState,
  finalDurationSec: MutableLongState,
  onMessageBusyChange: (Boolean) -> Unit,
  onActionBusyChange: (String?) -> Unit,
  onActionError: (String?) -> Unit,
  onMessageError: (String?) -> Unit,
  onRetryKind: (String?) -> Unit,
  onCallStatusChange: (String?) -> Unit,
) {
  if (declineMessageBusy || actionBusy != null) {
    onActionError("Still handling that…")
    onRetryKind("decline")
    return
  }
  scope.launch {
    IncomingCallPresentation.clearPendingAutoAnswer()
    onRetryKind("decline")
    onActionBusyChange("decline")
    onMessageBusyChange(true)
    onMessageError(null)
    onActionError(null)
    val uuid = callState?.uuid ?: pendingIncomingUuid
    if (uuid.isNullOrBlank()) {
      onActionError("Call isn't ready yet — try again.")
      onMessageError("Call isn't ready yet — try again.")
      onActionBusyChange(null)
      onMessageBusyChange(false)
      return@launch
    }
    runCatching { repository.reject(uuid) }
      .onFailure { e ->
        val apiMsg = ApiError.message(e)
        val msg = IncomingCallPresentation.declineHumanize(apiMsg ?: e.message)
        onMessageError(msg)
        onActionError(msg)
      }
      .onSuccess {
        dismissCallNotification(context, uuid)
        (context as? Activity)?.let { IncomingCallPresentation.clearIncomingFlags(it) }
        freezeDurationIfNeeded(connectedAtMs, finalDurationSec)
        onCallStatusChange("rejected")
        onRetryKind(null)
      }
    onActionBusyChange(null)
    onMessageBusyChange(false)
  }
}

private fun turnOnInCallCamera(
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
  if (callStatus != "accepted" && callStatus != "connected" && callStatus != "reconnecting") {
    onMsg("Answer the call first, then tap Video")
    return
  }
  if (!AppPermissions.has(context, Manifest.permission.CAMERA)) {
    onCameraPermissionPending(true)
    onCameraBlocked(true)
    onMicBlocked(true)
    return
  }
  if (isSfuRoom) {
    adapter?.setCameraEnabled(true)
    onVideoOnChange(true)
    onCameraOnChange(true)
    return
  }
  if (session == null) {
    onMsg("Call not connected yet")
    return
  }
  val on = session.upgradeToVideo()
  onVideoOnChange(on)
  onCameraOnChange(on)
  if (on) {
    onAudioRouteChange(CallAudioRoute.SPEAKER)
    runCatching { router.setRoute(CallAudioRoute.SPEAKER) }
  }
}
