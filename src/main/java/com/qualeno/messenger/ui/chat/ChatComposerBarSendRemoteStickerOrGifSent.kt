package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Success path for a remote sticker / GIF send: clears the soft tip and notifies the caller.
 */
suspend fun sendRemoteStickerOrGifSent(onSent: () -> Unit, softTip: MutableState<String?>) {
    // The tip is cleared before onSent runs, so the caller never sees a stale tip.
    setSoftTip(softTip, null)
    onSent()
}
