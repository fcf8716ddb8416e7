/*
 * Background job that pushes queued outgoing messages through the chat repository, but only when
 * the app's dependency container can be reached and a user is logged in. Errors are sorted into a
 * retry or a failure: cancellations and likely-offline errors retry, and anything else fails.
 */
package com.qualeno.messenger.work

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.qualeno.messenger.MessengerApp
import com.qualeno.messenger.data.MessageOutbox

/**
 * Flushes pending messages from [MessageOutbox] in the background while the user is logged in.
 */
class OutboxFlushWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A wrong application type or a container that throws or is null gives retry rather than
        // failure, so WorkManager schedules another attempt.
        val app = applicationContext as? MessengerApp ?: return Result.retry()
        val container = runCatching { app.container }.getOrNull() ?: return Result.retry()
        // Logged out counts as success, so this run ends without a retry.
        if (!container.authRepository.isLoggedIn()) return Result.success()
        return try {
            val n = container.messageOutbox.flush(container.chatRepository)
            Log.i(TAG, "flushed=$n")
            Result.success()
        } catch (t: Throwable) {
            if (MessageOutbox.isCompositionCancel(t)) {
                Log.i(TAG, "flush cancelled — retry")
                Result.retry()
            } else {
                Log.w(TAG, "flush failed: ${t.message}")
                // Only errors classed as likely offline are retried; any other error ends the work
                // as failed.
                if (MessageOutbox.isLikelyOffline(t)) Result.retry() else Result.failure()
            }
        }
    }

    companion object {
        private const val TAG = "OutboxFlushWorker"
    }
}
