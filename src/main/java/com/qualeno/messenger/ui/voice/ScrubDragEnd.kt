/*
 * Drag-end callback for the voice scrubber that turns the last dragged fraction into a seek. It
 * holds the same state objects that ScrubDragStart and ScrubDragHandler write. The start sets
 * scrubbing, the handler keeps updating scrubFraction, and this end reads both, seeks, then clears
 * scrubbing.
 */
package com.qualeno.messenger.ui.voice

import android.media.MediaPlayer
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ScrubDragEnd(
                private val scrubbing: MutableState<Boolean>,
                private val scrubFraction: MutableFloatState,
                private val playing: MutableState<Boolean>,
                private val durationActual: MutableIntState,
                private val player: MutableState<MediaPlayer?>,
                private val positionMs: MutableIntState,
                private val speed: MutableFloatState,
                private val speedWarn: MutableState<String?>,
            ) : () -> Unit {
                    override fun invoke() {
                        // A drag that ScrubDragStart refused, because audio was preparing or
                        // duration was zero, never set scrubbing, so its end does nothing here.
                        if (isScrubbing(scrubbing)) {
                            // The last argument is the current playing flag, whereas
                            // ScrubTapHandler always passes true at this point.
                            seekToFraction(
                                durationActual,
                                player,
                                positionMs,
                                playing,
                                speed,
                                speedWarn,
                                getScrubFraction(scrubFraction),
                                isPlaying(playing),
                            )
                            // Cleared only after seekToFraction has received the fraction, which
                            // getScrubFraction read beforehand.
                            setScrubbing(scrubbing, false)
                        }
                    }
                
            }
