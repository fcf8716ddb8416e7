package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableFloatState

/** Reply swipe: reset the drag offset. */
private class SwipeResetAction(private val swipeOffset: MutableFloatState) : () -> Unit {
    override fun invoke() {
        // Clears the offset without any threshold check, so no reply fires.
        swipeOffset.floatValue = 0f
    }
}
