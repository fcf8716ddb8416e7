package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.ApiError

/**
 * Failure path surfaces the API error and clears soft-tip state.
 */
suspend fun sendRemoteStickerOrGifError(
    onError: (String) -> Unit,
    error: Throwable,
    softTip: MutableState<String?>,
) {
    // The tip is cleared before onError, so no progress tip remains alongside the error.
    setSoftTip(softTip, null)
    onError(ApiError.message(error))
}
