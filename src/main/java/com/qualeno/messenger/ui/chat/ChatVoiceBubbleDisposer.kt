/*
 * Wraps a voice bubble's player, playback flags and focus request in a Compose disposal result
 * that passes them all to releasePlayer.
 */
package com.qualeno.messenger.ui.chat

import android.content.Context
import android.media.AudioFocusRequest
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

/**
 * Releases the voice player and its audio focus when the bubble leaves composition.
 */
internal class ChatVoiceBubbleDisposer(
    private val context: Context,
    private val playerDelegate: MutableState<ExoPlayer?>,
    private val playingDelegate: MutableState<Boolean>,
    private val preparingDelegate: MutableState<Boolean>,
    private val focusRequestDelegate: MutableState<AudioFocusRequest?>,
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change; it passes the
     * state holders rather than their values, so releasePlayer sees the latest player and focus
     * request.
     */
    override fun dispose() {
        releasePlayer(context, playerDelegate, playingDelegate, preparingDelegate, focusRequestDelegate)
    }
}
