/*
 * Turns a failed video-prepare Result into a user-facing error, with a quality-specific rejection
 * text for the known prepare failure.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaUploadQuality
import com.qualeno.messenger.data.api.ApiError

/** Prepare failed — clears the tip, reports the error and ends sending. */
internal fun uploadVideoPrepareFailure(
    prepared: Result<Long>,
    onError: (String) -> Unit,
    hd: Boolean,
    onSendingChange: (Boolean) -> Unit,
    softTip: MutableState<String?>,
) {
    setSoftTip(softTip, null)
    // Only the exact message "video_prepare_failed" picks the HD or non-HD rejection text; other
    // exceptions go through ApiError, and a Result with no exception gets "Video failed".
    onError(
        if (prepared.exceptionOrNull()?.message == "video_prepare_failed") {
            MediaUploadQuality.videoRejectedMessage(hd)
        } else {
            ApiError.message(prepared.exceptionOrNull() ?: Exception("Video failed"))
        },
    )
    onSendingChange(false)
}
