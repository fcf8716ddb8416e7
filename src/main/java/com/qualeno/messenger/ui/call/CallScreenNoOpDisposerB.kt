/*
 * A second Compose effect result with an empty dispose, used where no cleanup is required.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult

internal class CallScreenNoOpDisposerB : DisposableEffectResult {
    override fun dispose() {
    }
}
