/*
 * Wraps a float state as a lambda that reads its current value on each call.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableFloatState

internal class ProgressProvider(
    private val progress: MutableFloatState
) : () -> Float {
    override fun invoke(): Float = progress.floatValue
}
