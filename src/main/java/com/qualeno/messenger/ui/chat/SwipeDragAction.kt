package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputChange

/** Reply swipe drag: accumulate the offset, clamped to 0..1.6x the reply threshold. */
private class SwipeDragAction(
    private val replyThresholdPx: Float,
    private val swipeOffset: MutableFloatState,
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Drags cannot go below 0; threshold 100px caps the offset at 160px, so overshoot stays
        // bounded.
        swipeOffset.floatValue = (swipeOffset.floatValue + dragAmount).coerceIn(0f, replyThresholdPx * 1.6f)
    }
}
