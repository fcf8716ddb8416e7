/*
 * Waits 4 seconds, then warms IceServersCache with a new CallRepository built on the coordinator's
 * api. It logs the start and end with the reason, and any exception from warming is swallowed.
 */
package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.call.IceServersCache
import kotlinx.coroutines.delay

private const val TAG = "AppSync"

internal class DeferredIceWarmJob(
    private val reason: String,
    private val coordinator: AppSyncCoordinator,
) {
    suspend fun execute() {
        delay(4_000)
        Log.d(TAG, "deferred ICE warm start reason=$reason")
        runCatching {
            IceServersCache.warm(CallRepository(coordinator.api))
        }
        Log.d(TAG, "deferred ICE warm done reason=$reason")
    }
}
