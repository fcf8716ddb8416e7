package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.ApiError

/**
 * Failure path surfaces the API error message.
 */
suspend fun sendStickerEmojiNowError(onError: (String) -> Unit, error: Throwable) {
    // Only the message text reaches the caller; the Throwable itself is not passed on.
    onError(ApiError.message(error))
}
