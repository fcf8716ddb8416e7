/*
 * Runs the light deferred sync steps in order: E2EE key re-warm, push token registration, then an
 * archived-conversation fetch. There is no outbox flush.
 */
package com.qualeno.messenger.data

import android.util.Log
import com.qualeno.messenger.push.PushRegistrar

/** Deferred: re-warm, FCM, inbox — лёгкие шаги, без тяжёлого outbox flush. */
private suspend fun AppSyncCoordinator.fullSnappySyncDeferred(reason: String) {
    Log.d("AppSync", "deferred (push-adjacent) start reason=$reason")
    warmE2eeKeys("push_adjacent")
    // Registration errors are swallowed, so the archived fetch still runs after a failure.
    runCatching { PushRegistrar.registerIfLoggedIn(context, api, tokenStore) }
    runCatching { chat.conversations(archived = true) }
    Log.d("AppSync", "deferred (push-adjacent) done reason=$reason")
}
