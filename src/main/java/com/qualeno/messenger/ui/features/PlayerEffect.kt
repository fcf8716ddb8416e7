/*
 * Serves as a DisposableEffect body: it plays the source at abs through a new MediaPlayer, mirrors
 * playback in the playing flag, and returns a PlayerDisposable that releases the player.
 */
package com.qualeno.messenger.ui.features

import android.media.MediaPlayer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class PlayerEffect(
  private val abs: String,
  private val playing: MutableState<Boolean>,
  private val onDismiss: () -> Unit,
) : Function1<DisposableEffectScope, DisposableEffectResult> {
  override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
    val player = MediaPlayer()
    runCatching {
      player.setDataSource(abs)
      player.setOnPreparedListener { mp ->
        mp.start()
        playing.value = true
      }
      player.setOnCompletionListener {
        playing.value = false
        onDismiss()
      }
      player.prepareAsync()
    }.onFailure {
      playing.value = false
      onDismiss()
    }
    return PlayerDisposable(scope, player)
  }
}
