package com.qualeno.messenger.ui.market

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

// Moving to a later step slides the new page in from the right; going back slides it in from the left.
internal object StepContentTransform : (AnimatedContentTransitionScope<Int>) -> ContentTransform {
    override fun invoke(transition: AnimatedContentTransitionScope<Int>): ContentTransform {
        // Equal step values count as not forward and take the backward slide.
        val forward = transition.targetState > transition.initialState
        return if (forward) {
            // Both pages move a third of the width while fading, not the full width.
            slideInHorizontally(initialOffsetX = ForwardSlideIn) + fadeIn() togetherWith
                slideOutHorizontally(targetOffsetX = BackwardSlideOut) + fadeOut()
        } else {
            // Mirror of the forward case: the new page enters from the left.
            slideInHorizontally(initialOffsetX = BackwardSlideIn) + fadeIn() togetherWith
                slideOutHorizontally(targetOffsetX = ForwardSlideOut) + fadeOut()
        }
    }
}
