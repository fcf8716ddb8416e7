/*
 * Cleanup result for a Compose DisposableEffect that tears down the voice MediaPlayer when the
 * effect leaves composition.
 */
package com.qualeno.messenger.ui.voice

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class VoicePlayerDisposable(
            private val playerState: MutableState<MediaPlayer?>,
            private val playingState: MutableState<Boolean>,
            private val preparingState: MutableState<Boolean>,
        ) : DisposableEffectResult {
                    override fun dispose() {
                        try {
                            // Release runs before the reference is nulled, because getPlayer needs
                            // the reference to reach the instance.
                            getPlayer(playerState)?.release()
                        } catch (ignored: Exception) {
                        }
                        // Any exception from release is swallowed, so the player, playing and
                        // preparing states are still reset below.
                        setPlayer(playerState, null)
                        setPlaying(playingState, false)
                        setPreparing(preparingState, false)
                    }
                
            }
