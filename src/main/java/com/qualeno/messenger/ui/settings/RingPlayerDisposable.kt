package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.DisposableEffectResult
import com.qualeno.messenger.call.CallRingPlayer

/** Releases the ring player when the effect is disposed. */
class RingPlayerDisposable(private val ringPlayer: CallRingPlayer) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, freeing the player.
     */
    override fun dispose() {
        ringPlayer.release()
    }
}
