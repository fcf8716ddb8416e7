/*
 * Handles the outcome of a status delete: it always clears the busy flag, then on success closes
 * the confirm dialog, flashes a notice and resumes playback, while on failure the dialog stays
 * open and deleteError gets the message or a generic fallback.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class StoryViewerDeleteResult(
    private val deleteBusy: MutableState<Boolean>,
    private val deleteConfirmOpen: MutableState<Boolean>,
    private val footerFlashError: MutableState<Boolean>,
    private val footerFlash: MutableState<String?>,
    private val paused: MutableState<Boolean>,
    private val deleteError: MutableState<String>,
) : (Boolean, String?) -> Unit {
    override fun invoke(success: Boolean, error: String?) {
        deleteBusy.value = false
        if (success) {
            deleteConfirmOpen.value = false
            showFlash(footerFlashError, footerFlash, "Status deleted")
            paused.value = false
        } else {
            deleteError.value = error ?: "Couldn't delete"
        }
    }
}
