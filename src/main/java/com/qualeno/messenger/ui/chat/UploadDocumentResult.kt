/*
 * Applies the outcome of enqueueing a document to chat UI state and returns the same Result.
 * Success sets a soft tip based on connectivity. Failure clears the tip and reports the error.
 * Both paths end with onSendingChange(false).
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.OutboxItem
import com.qualeno.messenger.data.api.ApiError

class UploadDocumentResult(
    private val enqueued: Result<OutboxItem>,
    private val isOnline: Boolean,
    private val onQueuedOffline: () -> Unit,
    private val onSendingChange: (Boolean) -> Unit,
    private val softTipDelegate: MutableState<String?>,
    private val onError: (String) -> Unit,
) {
    fun handle(): Result<OutboxItem> {
        enqueued.onSuccess {
            // isOnline is the value given at construction: true shows "File sending…", false shows
            // "File queued".
            setSoftTip(
                when {
                    isOnline -> "File sending…"
                    else -> "File queued"
                },
            )
            // This runs only when the item stays queued because the device is offline.
            if (!isOnline) onQueuedOffline()
            onSendingChange(false)
        }
        enqueued.onFailure { error ->
            setSoftTip(null)
            onError(ApiError.message(error))
            onSendingChange(false)
        }
        // It is returned unchanged, so the caller still gets the OutboxItem or the error.
        return enqueued
    }

    private fun setSoftTip(value: String?) {
        softTipDelegate.value = value
    }
}
