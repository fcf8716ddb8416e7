/*
 * Per-move drag callback for the voice scrubber. It works only while ScrubDragStart's
 * setScrubbing(true) is in effect, and writes the pointer's horizontal fraction into scrubFraction
 * for ScrubDragEnd to seek to later.
 */
package com.qualeno.messenger.ui.voice

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ScrubDragHandler(
            private val scope: PointerInputScope,
            private val scrubbing: MutableState<Boolean>,
            private val scrubFraction: MutableFloatState,
        ) : (PointerInputChange, Float) -> Unit {
                    override fun invoke(change: PointerInputChange, dragAmount: Float) {
                        if (!isScrubbing(scrubbing)) return
                        // Marks the change as consumed so other pointer handlers in the chain
                        // treat this movement as handled.
                        change.consume()
                        // Uses the absolute pointer x, not dragAmount. For example, width 200 and
                        // x 250 give 1.25, which is clamped to 1.
                        setScrubFraction(scrubFraction, (change.position.x / scope.size.width).coerceIn(0f, 1f))
                    }
                
            }
