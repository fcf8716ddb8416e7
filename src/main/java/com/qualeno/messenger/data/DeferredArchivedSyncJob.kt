/*
 * After a 3-second delay, requests the archived conversations through the coordinator's chat and
 * logs the start and end with the reason; failures are swallowed.
 */
package com.qualeno.messenger.data

import android.util.Log
import kotlinx.coroutines.delay

private const val TAG = "AppSync"

internal class DeferredArchivedSyncJob(
    private val reason: String,
    private val coordinator: AppSyncCoordinator,
) {
    suspend fun execute() {
        delay(3_000)
        Log.d(TAG, "deferred archived conversations start reason=$reason")
        runCatching { coordinator.chat.conversations(archived = true) }
        Log.d(TAG, "deferred archived conversations done reason=$reason")
    }
}
