/*
 * Schedules PartnerPortalPrefetchWorker as unique one-time work that runs only while a network
 * connection is present.
 */
package com.qualeno.messenger.apps

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Enqueues a one-time prefetch of partner portal pages once a network is available.
 */
object PartnerPortalPrefetcher {
    private const val TAG = "PartnerPortalPrefetch"
    private const val UNIQUE = "partner_portal_prefetch"

    fun schedule(context: Context) {
        // Failures, such as WorkManager not being initialized, are logged and dropped, so callers
        // never see an exception.
        runCatching {
            val req = OneTimeWorkRequest.Builder(PartnerPortalPrefetchWorker::class.java)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build(),
                )
                .build()
            // KEEP under the fixed UNIQUE name means a call made while earlier prefetch work is
            // still pending or running is ignored rather than queued twice.
            WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
                UNIQUE,
                ExistingWorkPolicy.KEEP,
                req,
            )
        }.onFailure { e ->
            Log.w(TAG, "schedule skipped: ${e.message}")
        }
    }
}
