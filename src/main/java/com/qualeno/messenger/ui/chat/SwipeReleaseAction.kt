/*
 * Calls the reply callback held in State, read at release time, when the swipe offset reaches the
 * threshold.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State

/** Reply swipe release: commit or reset the horizontal drag offset. */
private class SwipeReleaseAction(
    private val replyThresholdPx: Float,
    private val swipeOffset: MutableFloatState,
    private val onSwipeReplyLatest: State<() -> Unit>,
) : () -> Unit {
    override fun invoke() {
        // With a threshold of 100 px, an offset of 120 triggers the reply and an offset of 90 does
        // not.
        if (swipeOffset.floatValue >= replyThresholdPx) onSwipeReplyLatest.value.invoke()
        swipeOffset.floatValue = 0f
    }
}
