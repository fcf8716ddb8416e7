/*
 * Overflow-menu callback for flipping the camera. It closes the menu, then hands the camera,
 * torch, hold, screen-share, PiP and status holders to flipInCallCamera. These are the same
 * MutableState objects the call screen reads, so the callee's writes appear there directly.
 * enableVideo and isSfu are fixed when the instance is built.
 */
package com.qualeno.messenger.ui.call

internal class MoreMenuFlipCameraAction(
    private val moreOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val enableVideo: Boolean,
    private val isSfu: Boolean,
    private val liveKitAdapter: com.qualeno.messenger.call.LiveKitSfuRoomAdapter?,
    private val cameraTorchRetryKind: androidx.compose.runtime.MutableState<String?>,
    private val cameraTorchBusy: androidx.compose.runtime.MutableState<String?>,
    private val cameraTorchHint: androidx.compose.runtime.MutableState<String?>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val inCallVideo: androidx.compose.runtime.MutableState<Boolean>,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val inPipMode: androidx.compose.runtime.MutableState<Boolean>,
    private val callMinimized: androidx.compose.runtime.MutableState<Boolean>,
    private val onHold: androidx.compose.runtime.MutableState<Boolean>,
    private val screenSharing: androidx.compose.runtime.MutableState<Boolean>,
    private val cameraOn: androidx.compose.runtime.MutableState<Boolean>,
    private val session: androidx.compose.runtime.MutableState<com.qualeno.messenger.call.WebRtcSession?>,
    private val torchOn: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu is closed before the flip runs, so it is dismissed whatever flipInCallCamera
        // then does, including when it throws.
        moreOpen.value = false
        // Arguments are positional and must follow flipInCallCamera's parameter order. Keep the
        // three cameraTorch holders in sequence, because they share one type and a swap would
        // still compile.
        com.qualeno.messenger.ui.call.flipInCallCamera(enableVideo, isSfu, liveKitAdapter, cameraTorchRetryKind, cameraTorchBusy, cameraTorchHint, error, inCallVideo, status, inPipMode, callMinimized, onHold, screenSharing, cameraOn, session, torchOn)
    }
}
