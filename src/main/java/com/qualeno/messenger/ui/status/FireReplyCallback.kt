/*
 * Implements the (Boolean, String?) callback that runs when a story reply send finishes, writing
 * only into Compose state holders that the caller creates and passes in. Success clears the draft
 * and warnings, unpauses, and shows a confirmation flash. Failure leaves the draft as it is,
 * pauses, marks the send failed and flashes an error.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

/**
 * Handles the outcome of sending a story reply: on success the draft and warnings are cleared and
 * playback resumes; on failure playback stays paused, the draft is kept and an error flash is shown.
 */
internal class FireReplyCallback(
    private val replyBusy: MutableState<Boolean>,
    private val replyDraft: MutableState<String>,
    private val replySendFailed: MutableState<Boolean>,
    private val replySoftWarn: MutableState<String?>,
    private val paused: MutableState<Boolean>,
    private val footerFlashError: MutableState<Boolean>,
    private val footerFlash: MutableState<String?>,
) : (Boolean, String?) -> Unit {
    /**
     * The success branch ignores chatIdOrErr; on failure a non-blank value becomes the flash text.
     */
    override fun invoke(ok: Boolean, chatIdOrErr: String?) {
        // Both outcomes clear the busy flag before any other state changes.
        replyBusy.setReplyBusy(false)
        if (ok) {
            replyDraft.setReplyDraft("")
            replySendFailed.setReplySendFailed(false)
            replySoftWarn.setReplySoftWarn(null)
            paused.setPaused(false)
            showFlash(
                footerFlashError,
                footerFlash,
                "Reply sent · opening chat",
            )
        } else {
            paused.setPaused(true)
            replySendFailed.setReplySendFailed(true)
            replySoftWarn.setReplySoftWarn("Couldn't send reply · draft kept")
            // A null or blank message, such as "  ", falls back to the default text; the extra
            // true argument is passed only here.
            showFlash(
                footerFlashError,
                footerFlash,
                chatIdOrErr?.takeIf { it.isNotBlank() }
                    ?: "Couldn't send reply — try again",
                true,
            )
        }
    }
}

/**
 * These setters write the value directly, with no checks.
 */
private fun MutableState<Boolean>.setReplyBusy(value: Boolean) { this.value = value }

private fun MutableState<String>.setReplyDraft(value: String) { this.value = value }

private fun MutableState<Boolean>.setReplySendFailed(value: Boolean) { this.value = value }

private fun MutableState<String?>.setReplySoftWarn(value: String?) { this.value = value }

private fun MutableState<Boolean>.setPaused(value: Boolean) { this.value = value }
