/*
 * A Compose effect result whose dispose does nothing, for effects needing no cleanup.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult

internal class CallScreenNoOpDisposerA : DisposableEffectResult {
    override fun dispose() {
    }
}
