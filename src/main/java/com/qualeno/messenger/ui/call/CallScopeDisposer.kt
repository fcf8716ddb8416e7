/*
 * Cancels the given coroutine scope when its Compose effect is disposed, which stops every
 * coroutine still running in it.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

internal class CallScopeDisposer(private val callScope: CoroutineScope) : DisposableEffectResult {
    override fun dispose() {
        callScope.cancel()
    }
}
