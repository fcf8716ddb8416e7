/*
 * Applies the outcome of enqueueing a photo to chat UI state and returns the same Result. On
 * success it may clear the draft, picks a soft tip, calls onQueuedOffline and ends sending. On
 * failure it clears the tip and reports the error.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.OutboxItem
import com.qualeno.messenger.data.api.ApiError

class UploadImageResult(
    private val enqueued: Result<OutboxItem>,
    private val captionTrim: String?,
    private val onDraftChange: (String) -> Unit,
    private val isOnline: Boolean,
    private val e2eeReady: Boolean,
    private val viewOnce: Boolean,
    private val isGroup: Boolean,
    private val peerUserId: Long?,
    private val onQueuedOffline: () -> Unit,
    private val onSendingChange: (Boolean) -> Unit,
    private val softTipDelegate: MutableState<String?>,
    private val onError: (String) -> Unit,
) {
    fun handle(): Result<OutboxItem> {
        enqueued.onSuccess {
            // Any non-null caption, even an empty one, clears the draft.
            captionTrim?.let { onDraftChange("") }
            setSoftTip(
                when {
                    // Branches are checked in order, so encryption takes precedence over
                    // view-once. Online with e2eeReady and viewOnce gives "Encrypting view-once…",
                    // while online with viewOnce alone gives "View once photo sending…".
                    isOnline && e2eeReady && viewOnce -> "Encrypting view-once…"
                    isOnline && e2eeReady -> "Encrypting photo…"
                    isOnline && viewOnce -> "View once photo sending…"
                    isOnline -> when {
                        isGroup -> "Photo sending…"
                        // This is reached only when online, without e2eeReady or viewOnce, in a
                        // non-group chat with a known peer id.
                        peerUserId != null -> "Photo sending (clear · peer keys not ready)…"
                        else -> "Photo sending…"
                    }
                    else -> "Photo queued"
                },
            )
            // Unlike the document path, this is called on every success, whether online or not.
            onQueuedOffline()
            onSendingChange(false)
        }
        enqueued.onFailure { error ->
            setSoftTip(null)
            onError(ApiError.message(error))
            onSendingChange(false)
        }
        return enqueued
    }

    private fun setSoftTip(value: String?) {
        softTipDelegate.value = value
    }
}
