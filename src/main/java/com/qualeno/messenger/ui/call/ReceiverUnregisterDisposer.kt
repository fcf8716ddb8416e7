/*
 * Unregisters the hang-up receiver from its context when the Compose effect is disposed.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class ReceiverUnregisterDisposer(
    private val scope: DisposableEffectScope,
    private val context: Context,
    private val receiver: HangupReceiver,
) : DisposableEffectResult {
    override fun dispose() {
        // runCatching absorbs the exception thrown if the receiver is not currently registered;
        // the scope field is not used.
        runCatching { context.unregisterReceiver(receiver) }
    }
}
