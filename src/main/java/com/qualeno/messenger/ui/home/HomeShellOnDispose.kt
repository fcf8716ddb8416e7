/*
 * Serves as a Compose disposable effect's cleanup result, holding the lifecycle owner and observer
 * together until Compose calls dispose.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/* Detaches the lifecycle observer when the effect leaves composition. */
class HomeShellOnDispose(
    private val homeLifecycle: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removes the same observer instance passed in, so it stops receiving this owner's lifecycle
     * events afterwards.
     */
    override fun dispose() {
        homeLifecycle.lifecycle.removeObserver(observer)
    }
}
