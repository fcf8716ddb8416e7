/*
 * Reports a failed document step by clearing the soft tip, passing a formatted error to onError,
 * then ending the sending state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ApiError

class UploadDocumentFailed(
    private val onError: (String) -> Unit,
    private val copied: Result<*>,
    private val onSendingChange: (Boolean) -> Unit,
    private val softTipDelegate: MutableState<String?>,
) {
    fun fail() {
        setSoftTip(null)
        // If copied holds no exception, a generic Exception "File failed" is formatted instead.
        onError(ApiError.message(copied.exceptionOrNull() ?: Exception("File failed")))
        onSendingChange(false)
    }

    private fun setSoftTip(value: String?) {
        softTipDelegate.value = value
    }
}
