package com.qualeno.messenger.ui.broadcast

/**
 * Progress fraction of used over limit, clamped to 0..1.
 */
internal class BroadcastQuotaProgress(
    private val used: Int,
    private val limit: Int,
) : () -> Float {
    /**
     * E.g. used 30, limit 100 gives 0.3; used 150 clamps to 1.
     */
    override fun invoke(): Float = (used.toFloat() / limit).coerceIn(0f, 1f)
}
