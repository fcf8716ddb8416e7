/*
 * Reports a failed photo step by clearing the soft tip, passing a formatted error to onError, then
 * ending the sending state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ApiError

class UploadImageFailed(
    private val onError: (String) -> Unit,
    private val prepared: Result<*>,
    private val onSendingChange: (Boolean) -> Unit,
    private val softTipDelegate: MutableState<String?>,
) {
    fun fail() {
        setSoftTip(null)
        // If prepared holds no exception, a generic Exception "Photo failed" is formatted instead.
        onError(ApiError.message(prepared.exceptionOrNull() ?: Exception("Photo failed")))
        onSendingChange(false)
    }

    private fun setSoftTip(value: String?) {
        softTipDelegate.value = value
    }
}
