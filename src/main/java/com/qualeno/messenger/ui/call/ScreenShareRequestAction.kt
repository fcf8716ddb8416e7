/*
 * Wraps the screen-share request as a no-argument callback. The constructor captures the
 * activity-result launcher, the context, the SFU and LiveKit references, and the shared share,
 * hold, camera, torch and status holders; invoke passes them all to requestScreenShare. The
 * launcher lets requestScreenShare start the system screen-capture intent, and shareBusy,
 * shareHint and screenSharing carry its progress back to the call screen.
 */
package com.qualeno.messenger.ui.call

import com.qualeno.messenger.data.api.CallDto

/**
 * The launcher's result type is ActivityResult, so whatever handles the capture result is
 * registered where the launcher is created. roomMode, enableVideo, title and mediaMode are fixed
 * for the life of the instance.
 */
private class ScreenShareRequestAction(
    private val roomMode: String,
    private val liveKitAdapter: com.qualeno.messenger.call.LiveKitSfuRoomAdapter?,
    private val context: android.content.Context,
    private val screenShareLauncher: androidx.activity.compose.ManagedActivityResultLauncher<android.content.Intent, androidx.activity.result.ActivityResult>,
    private val shareBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val shareHint: androidx.compose.runtime.MutableState<String?>,
    private val inPipMode: androidx.compose.runtime.MutableState<Boolean>,
    private val callMinimized: androidx.compose.runtime.MutableState<Boolean>,
    private val onHold: androidx.compose.runtime.MutableState<Boolean>,
    private val call: androidx.compose.runtime.MutableState<CallDto?>,
    private val sfuState: androidx.compose.runtime.MutableState<String>,
    private val screenSharing: androidx.compose.runtime.MutableState<Boolean>,
    private val enableVideo: Boolean,
    private val session: androidx.compose.runtime.MutableState<com.qualeno.messenger.call.WebRtcSession?>,
    private val cameraOn: androidx.compose.runtime.MutableState<Boolean>,
    private val torchOn: androidx.compose.runtime.MutableState<Boolean>,
    private val title: String,
    private val mediaMode: String,
    private val status: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    /**
     * The arguments are positional and must match requestScreenShare's parameter order. title,
     * mediaMode and roomMode are all Strings, so swapping them would still compile.
     */
    override fun invoke() = com.qualeno.messenger.ui.call.requestScreenShare(
        roomMode, liveKitAdapter, context, screenShareLauncher, shareBusy, error, shareHint, inPipMode, callMinimized, onHold, call, sfuState, screenSharing, enableVideo, session, cameraOn, torchOn, title, mediaMode, status,
    )
}
