/*
 * Behaves line for line like StoryViewerMuteResult, clearing muteBusy first and then either
 * closing the confirmation with a flash and resuming playback, or keeping it open with an error.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StoryViewerMuteResultSecond(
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
            showFlash(
                footerFlashError,
                footerFlash,
                if (willMute) "Muted $peerName" else "Unmuted $peerName",
            )
            paused.value = false
        } else {
            // A null error becomes a generic text, so muteError, which is a non-null String,
            // always gets something readable.
            muteError.value = error ?: "Couldn't update mute"
        }
    }
}
