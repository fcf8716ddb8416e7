package com.qualeno.messenger.data

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.qualeno.messenger.work.OutboxFlushWorker

object OutboxFlushScheduler {
    private const val UNIQUE = "messenger_outbox_flush"

    fun enqueue(context: Context) {
        // Scheduling failures are swallowed, so the caller gets no signal.
        runCatching {
            val req = OneTimeWorkRequest.Builder(OutboxFlushWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                )
                .build()
            // APPEND_OR_REPLACE chains this flush after any existing one with this name, so a
            // running flush is not interrupted. It runs only when a network connection is available.
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                UNIQUE,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                req,
            )
        }
    }
}
