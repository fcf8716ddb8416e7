/*
 * Completion callback for a mute or unmute request: muteBusy is always cleared, success closes the
 * confirmation, flashes a notice and unpauses the viewer, and failure keeps the confirmation open
 * with the message in muteError.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StoryViewerMuteResult(
    private val willMute: Boolean,
    private val peerName: String,
    private val muteBusy: MutableState<Boolean>,
    private val muteConfirmOpen: MutableState<Boolean>,
    private val footerFlashError: MutableState<Boolean>,
    private val footerFlash: MutableState<String?>,
    private val paused: MutableState<Boolean>,
    private val muteError: MutableState<String>,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        muteBusy.value = false
        if (success) {
            muteConfirmOpen.value = false
            // willMute only picks the wording, so false gives "Unmuted " followed by peerName.
            showFlash(
                footerFlashError,
                footerFlash,
                if (willMute) "Muted $peerName" else "Unmuted $peerName",
            )
            paused.value = false
        } else {
            muteError.value = error ?: "Couldn't update mute"
        }
    }
}
