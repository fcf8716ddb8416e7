/*
 * Effect result for effects that have nothing to undo.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult

/** No-op disposable. */
class EmptyDisposable : DisposableEffectResult {
    override fun dispose() {}
}
