/*
 * Suspends for the pause, then re-warms E2EE keys tagged "deferred_" plus the reason. Cancelling
 * during the pause skips the re-warm.
 */
package com.qualeno.messenger.data

import android.util.Log
import kotlinx.coroutines.delay

/**
 * Deferred E2EE re-warm после паузы 500 мс.
 */
internal suspend fun AppSyncCoordinator.scheduleDeferredE2eeRewarm(reason: String) {
    delay(500)
    Log.d("AppSync", "deferred E2EE re-warm start reason=$reason")
    warmE2eeKeys("deferred_$reason")
    Log.d("AppSync", "deferred E2EE re-warm done reason=$reason")
}
