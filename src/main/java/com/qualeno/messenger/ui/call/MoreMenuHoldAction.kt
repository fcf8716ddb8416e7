/*
 * Overflow-menu callback for hold and resume. It closes the menu, then passes the hold, mic,
 * camera, screen-share, torch and SFU state holders to toggleCallHold. Because the holders are
 * shared with the call screen, the toggle's effects show up wherever those states are read,
 * including the HoldLabel text.
 */
package com.qualeno.messenger.ui.call

/**
 * micBeforeHold and cameraBeforeHold are separate holders, passed next to micOn and cameraOn. This
 * lets toggleCallHold keep values across a hold and resume pair, since the same holders outlive
 * any single invoke.
 */
internal class MoreMenuHoldAction(
    private val moreOpen: androidx.compose.runtime.MutableState<Boolean>,
    private val isSfu: Boolean,
    private val liveKitAdapter: com.qualeno.messenger.call.LiveKitSfuRoomAdapter?,
    private val holdBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val holdHint: androidx.compose.runtime.MutableState<String?>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val inPipMode: androidx.compose.runtime.MutableState<Boolean>,
    private val callMinimized: androidx.compose.runtime.MutableState<Boolean>,
    private val status: androidx.compose.runtime.MutableState<String>,
    private val sfuState: androidx.compose.runtime.MutableState<String>,
    private val session: androidx.compose.runtime.MutableState<com.qualeno.messenger.call.WebRtcSession?>,
    private val onHold: androidx.compose.runtime.MutableState<Boolean>,
    private val micOn: androidx.compose.runtime.MutableState<Boolean>,
    private val micBeforeHold: androidx.compose.runtime.MutableState<Boolean>,
    private val cameraOn: androidx.compose.runtime.MutableState<Boolean>,
    private val cameraBeforeHold: androidx.compose.runtime.MutableState<Boolean>,
    private val screenSharing: androidx.compose.runtime.MutableState<Boolean>,
    private val torchOn: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The menu is closed first, so it stays closed even if toggleCallHold throws.
        moreOpen.value = false
        // Many of these arguments are MutableState<Boolean> or MutableState<String?>, so a change
        // in their order would still compile but hand the wrong holder to toggleCallHold.
        com.qualeno.messenger.ui.call.toggleCallHold(isSfu, liveKitAdapter, holdBusy, holdHint, error, inPipMode, callMinimized, status, sfuState, session, onHold, micOn, micBeforeHold, cameraOn, cameraBeforeHold, screenSharing, torchOn)
    }
}
