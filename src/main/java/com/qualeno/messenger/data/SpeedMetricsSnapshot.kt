/*
 * Holds one read of the stored metrics; timings are null when never recorded, and the hit percent
 * is null when there were no lookups.
 */
package com.qualeno.messenger.data

data class SpeedMetricsSnapshot(
    val coldStartMs: Long?,
    val lastSyncMs: Long?,
    val lastSyncVia: String?,
    val mediaCacheHits: Long,
    val mediaCacheMisses: Long,
    val mediaCacheHitPercent: Double?,
    val callTtfaMs: Long?,
    /** 文字消息走 ws 落地的累计条数. */
    val msgViaWs: Long = 0,
    /** 文字消息走 poll 落地的累计条数. */
    val msgViaPoll: Long = 0,
    /** 最近一条文字消息走的路径. */
    val msgLastVia: String? = null,
)
