/*
 * Supplies a progress value clamped to a range that always shows some progress.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableFloatState
import kotlin.ranges.coerceIn

class ChatBackupProgressFractionLambda(
    private val progressFractionState: MutableFloatState,
) : () -> Float {
    /**
     * Clamps to 0.05..1, so a stored 0 shows as 0.05 and 1.3 shows as 1.
     */
    override fun invoke(): Float = readProgressFraction(progressFractionState).coerceIn(0.05f, 1f)
}

private fun readProgressFraction(state: MutableFloatState): Float = state.floatValue
