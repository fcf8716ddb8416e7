package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.push.PushRegistrar
import kotlinx.coroutines.delay

/**
 * Deferred FCM registration.
 *
 * - [immediate] true — регистрируем токен сразу.
 * - [immediate] false — сначала ждём 1 с.
 */
internal suspend fun AppSyncCoordinator.scheduleDeferredFcm(immediate: Boolean, reason: String) {
    // The one-second wait is cancellable, so cancelling the coroutine here skips registration
    // entirely.
    if (!immediate) delay(1_000)
    Log.d(
        "AppSync",
        "deferred FCM register start reason=$reason immediate=$immediate",
    )
    // A registration failure is swallowed, so the done log still prints.
    runCatching { PushRegistrar.registerIfLoggedIn(context, api, tokenStore) }
    Log.d("AppSync", "deferred FCM register done reason=$reason")
}
