/*
 * Cleanup for a disposable effect. On dispose it removes the lifecycle observer from its owner,
 * then resets the camera-paused-in-background flag so the flag does not stay true after the effect
 * ends.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CameraPauseDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val cameraPausedInBackgroundDelegate: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        cameraPausedInBackgroundDelegate.value = false
    }
}
