/*
 * Gives the stats' total bytes as a share of total, clamped to 0..1: for example, 300 of 1200
 * gives 0.25, and 1500 of 1000 gives 1.
 */
package com.qualeno.messenger.ui.settings

import com.qualeno.messenger.data.MediaStorageStats

private class StorageFractionProvider(
    private val stats: MediaStorageStats,
    private val total: Long,
) : () -> Float {
    override fun invoke(): Float =
        (stats.totalBytes.toFloat() / total.toFloat()).coerceIn(0f, 1f)
}
