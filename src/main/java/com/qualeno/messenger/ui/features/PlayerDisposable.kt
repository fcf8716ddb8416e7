/*
 * Tears down a MediaPlayer when the Compose effect that owns it is disposed.
 */
package com.qualeno.messenger.ui.features

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class PlayerDisposable(
  private val scope: DisposableEffectScope,
  private val player: MediaPlayer,
) : DisposableEffectResult {
  override fun dispose() {
    // Exceptions from stop or release are swallowed, so dispose never throws.
    runCatching {
      if (player.isPlaying) player.stop()
      player.release()
    }
  }
}
