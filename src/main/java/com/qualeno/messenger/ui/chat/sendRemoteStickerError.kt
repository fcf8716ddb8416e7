/*
 * Handles a failed sticker download by dropping the pending tip and reporting it.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal fun sendRemoteStickerError(onError: (String) -> Unit, softTip: MutableState<String?>) {
    // Clears the tip first, so it doesn't stay on screen next to the error.
    softTip.value = null
    onError("Couldn't download that sticker")
}
