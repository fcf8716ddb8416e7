/*
 * Reacts to the result of putting a video into the outbox. On success it picks a status tip from
 * the connectivity, encryption, chunking and chat-type flags. On failure it clears the tip and
 * reports the error. Either way the sending state is switched off and the same Result is handed
 * back.
 */
package com.qualeno.messenger.ui.chat

import android.util.Log
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaUploadQuality
import com.qualeno.messenger.data.OutboxItem
import com.qualeno.messenger.data.api.ApiError

internal fun uploadVideoEnqueued(
    enqueued: Result<OutboxItem>,
    clientMsgId: String,
    isOnline: Boolean,
    e2eeReady: Boolean,
    chunkTip: Boolean,
    isGroup: Boolean,
    peerUserId: Long?,
    onQueuedOffline: () -> Unit,
    onSendingChange: (Boolean) -> Unit,
    softTip: MutableState<String?>,
    onError: (String) -> Unit,
): Result<OutboxItem> {
    enqueued.onSuccess {
        Log.i("ChatComposer", "CF-T43 video enqueued clientMsgId=$clientMsgId")
        setSoftTip(
            softTip,
            when {
                // The first matching case wins, so an offline send shows "Video queued" even when
                // E2EE is ready; online, not E2EE, no chunk tip, a one-to-one chat with a peer id
                // gives the clear-text tip.
                !isOnline -> "Video queued"
                e2eeReady && chunkTip -> "Encrypting · chunks…"
                e2eeReady -> "Encrypting video…"
                chunkTip -> MediaUploadQuality.chunkUploadTip()
                !isGroup && peerUserId != null -> "Video sending (clear · peer keys not ready)…"
                else -> "Video sending…"
            },
        )
        // Runs on every success, not only when offline.
        onQueuedOffline()
        onSendingChange(false)
    }
    enqueued.onFailure { e ->
        setSoftTip(softTip, null)
        onError(ApiError.message(e))
        onSendingChange(false)
    }
    // Returns enqueued unchanged, so the caller still holds the outcome.
    return enqueued
}
