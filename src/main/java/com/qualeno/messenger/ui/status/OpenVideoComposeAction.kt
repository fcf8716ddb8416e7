/*
 * Callback for the video entry of the extra compose menu. It always hides the menu first; then,
 * only when not busy, it clears the camera preference and opens video compose.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class OpenVideoComposeAction(
    private val moreComposeMenu: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val videoPreferCamera: MutableState<Boolean>,
    private val videoComposeOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setMoreComposeMenu(moreComposeMenu, false)
        if (!isBusy(busy)) {
            // The preference is reset before the open flag is set, so each open from here starts
            // with videoPreferCamera false rather than keeping an earlier true.
            setVideoPreferCamera(videoPreferCamera, false)
            setVideoComposeOpen(videoComposeOpen, true)
        }
    }
}

private fun setMoreComposeMenu(moreComposeMenu: MutableState<Boolean>, value: Boolean) { moreComposeMenu.value = value }

private fun isBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun setVideoPreferCamera(videoPreferCamera: MutableState<Boolean>, value: Boolean) { videoPreferCamera.value = value }

private fun setVideoComposeOpen(videoComposeOpen: MutableState<Boolean>, value: Boolean) { videoComposeOpen.value = value }
