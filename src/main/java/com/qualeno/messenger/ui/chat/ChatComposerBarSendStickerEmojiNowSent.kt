package com.qualeno.messenger.ui.chat

/**
 * Success path for a sticker / emoji send: notifies the caller.
 */
suspend fun sendStickerEmojiNowSent(onSent: () -> Unit) {
    // There is no soft tip to clear here, unlike the remote sticker path.
    onSent()
}
