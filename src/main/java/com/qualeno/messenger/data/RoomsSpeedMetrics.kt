/*
 * Logs room-hub timing and sync events at info level, and soft errors as warnings.
 * markHubOpenStart() has to run before markHubFirstPaint(), and both use one shared start
 * timestamp.
 */
package com.qualeno.messenger.data

import android.util.Log

/** Marqueurs légers de performance des salons (rooms_open_ms, cache hit/miss). */
object RoomsSpeedMetrics {
  private const val TAG = "RoomsSpeed"
  @Volatile private var openStartMs: Long = 0L

  fun markHubOpenStart() {
    openStartMs = System.currentTimeMillis()
  }

  fun markHubFirstPaint(fromCache: Boolean) {
    val start = openStartMs
    if (start <= 0) return
    val duration = (System.currentTimeMillis() - start).coerceAtLeast(0)
    // Resetting to zero means only the first paint after each open start is logged, and later
    // calls return early.
    openStartMs = 0
    Log.i(TAG, "rooms_open_ms=$duration from_cache=$fromCache")
  }

  fun hubSyncSkipped(ageMs: Long, ttlMs: Long) {
    Log.i(TAG, "hub_sync_skipped age_ms=$ageMs ttl_ms=$ttlMs")
  }

  fun categorySyncSkipped(categoryKey: String, ageMs: Long) {
    Log.i(TAG, "category_sync_skipped key=$categoryKey age_ms=$ageMs")
  }

  fun catalogSyncPage(upserts: Int, deleted: Int, unchanged: Boolean, hasMore: Boolean) {
    Log.i(
      TAG,
      "catalog_sync upserts=$upserts deleted=$deleted unchanged=$unchanged has_more=$hasMore",
    )
  }

  fun softError(message: String?) {
    // A null message logs as empty, and a longer one is cut to 160 characters.
    Log.w(TAG, "soft_error ${message?.take(160).orEmpty()}")
  }
}
