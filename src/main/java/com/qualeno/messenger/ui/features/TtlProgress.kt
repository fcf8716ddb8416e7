/*
 * Maps the remaining TTL to a 0..1 fraction: 150 gives 0.5, and anything above 300 gives 1.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableIntState

internal class TtlProgress(
    private val ttlRemaining: MutableIntState,
) : () -> Float {
    override fun invoke(): Float = (currentTtl(ttlRemaining) / 300f).coerceIn(0f, 1f)
}
