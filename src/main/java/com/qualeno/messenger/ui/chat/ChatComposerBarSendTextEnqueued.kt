package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.OutboxItem
import com.qualeno.messenger.data.api.ApiError

/**
 * Inspects the outbox enqueue outcome after a plaintext send: notifies
 * [onQueuedOffline] on success, reports the error otherwise, and returns
 * the outcome unchanged.
 */
suspend fun sendTextEnqueued(
    enqueued: Result<OutboxItem>,
    onQueuedOffline: () -> Unit,
    onError: (String) -> Unit,
): Result<OutboxItem> {
    // Exactly one callback fires, because a Result is either success or failure. The Result is
    // returned unchanged so callers can keep using it.
    if (enqueued.isSuccess) onQueuedOffline()
    enqueued.exceptionOrNull()?.let { onError(ApiError.message(it)) }
    return enqueued
}
