package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableIntState

internal class StepBackAction(
    private val step: MutableIntState
) : () -> Unit {
    /**
     * Lowers the shared step by exactly one per call, which recomposes its readers.
     */
    override fun invoke() {
        step.intValue = step.intValue - 1
    }
}
