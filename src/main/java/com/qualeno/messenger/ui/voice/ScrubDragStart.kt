/*
 * Drag-start callback for the voice scrubber that decides whether a drag becomes a scrub. It
 * starts one only when audio is not preparing and the actual duration is positive, because a
 * fraction of an unknown length cannot be seeked.
 */
package com.qualeno.messenger.ui.voice

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ScrubDragStart(
                private val scope: PointerInputScope,
                private val preparing: MutableState<Boolean>,
                private val durationActual: MutableIntState,
                private val scrubbing: MutableState<Boolean>,
                private val scrubFraction: MutableFloatState,
            ) : (Offset) -> Unit {
                            override fun invoke(offset: Offset) {
                                // If either condition fails, scrubbing stays unset, so
                                // ScrubDragHandler and ScrubDragEnd ignore the rest of this
                                // gesture.
                                if (!isPreparing(preparing) && durationActualMs(durationActual) > 0) {
                                    setScrubbing(scrubbing, true)
                                    // The handle jumps straight to the finger: a touch at x 75 on
                                    // a 300-wide bar gives 0.25.
                                    setScrubFraction(scrubFraction, (offset.x / scope.size.width).coerceIn(0f, 1f))
                                }
                            }
                        
            }
