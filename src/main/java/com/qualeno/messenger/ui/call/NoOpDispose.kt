/*
 * A disposal result that does nothing, for effects with nothing to release.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult

internal class NoOpDispose : DisposableEffectResult {
    override fun dispose() {}
}
