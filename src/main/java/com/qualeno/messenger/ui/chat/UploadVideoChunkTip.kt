/*
 * Sets the chat's soft tip to the chunked-upload message from MediaUploadQuality.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaUploadQuality

/** Shows the chunk upload tip. */
internal fun uploadVideoChunkTip(softTip: MutableState<String?>) {
    setSoftTip(softTip, MediaUploadQuality.chunkUploadTip())
}
