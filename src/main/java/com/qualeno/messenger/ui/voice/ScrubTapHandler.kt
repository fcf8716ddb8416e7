/*
 * Tap callback on the scrubber that either starts playback or jumps to the tapped point. Taps
 * during preparation are dropped. If no duration is known yet, the tap goes to toggle. Otherwise
 * the tapped fraction is stored in scrubFraction and applied by seekToFraction, or goes to toggle
 * first when no MediaPlayer exists yet. The many constructor fields exist only to be passed
 * through to toggle and seekToFraction unchanged.
 */
package com.qualeno.messenger.ui.voice

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

internal class ScrubTapHandler(
            private val scope: PointerInputScope,
            private val preparing: MutableState<Boolean>,
            private val durationActual: MutableIntState,
            private val playScope: CoroutineScope,
            private val failed: MutableState<Boolean>,
            private val playing: MutableState<Boolean>,
            private val player: MutableState<MediaPlayer?>,
            private val positionMs: MutableIntState,
            private val speed: MutableFloatState,
            private val speedWarn: MutableState<String?>,
            private val useMusicAudioAttributes: Boolean,
            private val context: Context,
            private val playUrl: String,
            private val onDurationKnown: ((Long) -> Unit)?,
            private val externalPaused: Boolean,
            private val scrubFraction: MutableFloatState,
        ) : (Offset) -> Unit {
                    override fun invoke(offset: Offset) {
                        // This stops a second tap from calling toggle again while an earlier start
                        // is still preparing.
                        if (isPreparing(preparing)) return
                        if (durationActualMs(durationActual) <= 0) {
                            // Duration not known yet: start playback instead of seeking.
                            toggle(
                                playScope,
                                failed,
                                playing,
                                player,
                                durationActual,
                                positionMs,
                                speed,
                                speedWarn,
                                preparing,
                                useMusicAudioAttributes,
                                context,
                                playUrl,
                                onDurationKnown,
                                externalPaused,
                            )
                            return
                        }
                        // Tapping at x 120 on a 480-wide bar gives 0.25; taps outside the bar are
                        // clamped to 0 or 1.
                        val frac = (offset.x / scope.size.width).coerceIn(0f, 1f)
                        setScrubFraction(scrubFraction, frac)
                        // With no player there is nothing to seek yet, so toggle runs instead. The
                        // fraction stored just above is the only record of where the user tapped.
                        if (getPlayer(player) == null) {
                            toggle(
                                playScope,
                                failed,
                                playing,
                                player,
                                durationActual,
                                positionMs,
                                speed,
                                speedWarn,
                                preparing,
                                useMusicAudioAttributes,
                                context,
                                playUrl,
                                onDurationKnown,
                                externalPaused,
                            )
                        } else {
                            // The last argument is fixed to true, while ScrubDragEnd passes the
                            // current playing flag in that position.
                            seekToFraction(
                                durationActual,
                                player,
                                positionMs,
                                playing,
                                speed,
                                speedWarn,
                                frac,
                                true,
                            )
                        }
                    }
                
            }
