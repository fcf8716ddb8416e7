/*
 * When the effect is disposed, removes the given lifecycle observer from the owner's lifecycle, so
 * it stops getting events once the effect leaves.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class HomeShellObserverDisposable(
    private val homeLifecycle: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        homeLifecycle.lifecycle.removeObserver(observer)
    }
}
