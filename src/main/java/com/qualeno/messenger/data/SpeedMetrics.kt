/*
 * Keeps rough performance numbers in one private SharedPreferences file. Timings hold a start
 * stamp in memory and persist only the elapsed result when the end is marked, while counters read
 * the stored value, add one and write it back. Methods with an optional Context fall back to the
 * context saved by bindApp and do nothing before it is set. snapshot reads everything back,
 * treating missing timings as null, and summaryLine formats that snapshot.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

/**
 * 轻量性能埋点 — 只关心数量级 (cold→chat 首屏 / sync 耗时 / cache 命中率 /
 * 通话接通耗时 / 文字消息落地路径)。用 SharedPreferences 持久化。
 */
object SpeedMetrics {

    private const val PREFS = "messenger_speed_metrics"
    private const val TAG = "SpeedMetrics"

    const val KEY_COLD_START_MS = "cold_start_ms"
    const val KEY_LAST_SYNC_MS = "last_sync_ms"
    const val KEY_LAST_SYNC_VIA = "last_sync_via"
    const val KEY_MEDIA_CACHE_HITS = "media_cache_hits"
    const val KEY_MEDIA_CACHE_MISSES = "media_cache_misses"
    const val KEY_CALL_TTFA_MS = "call_ttfa_ms"
    const val KEY_CALL_RING_TO_UI_MS = "call_ring_to_ui_ms"
    // 文字消息走 ws / poll 落地的累计条数, 以及最近一次路径
    const val KEY_MSG_VIA_WS = "msg_via_ws"
    const val KEY_MSG_VIA_POLL = "msg_via_poll"
    const val KEY_MSG_LAST_VIA = "msg_last_via"

    /**
     * Set at class initialization, so cold-start timing works even if bindApp or markProcessStart
     * never runs.
     */
    @Volatile private var processStartMs: Long = System.currentTimeMillis()

    @Volatile private var appCtx: Context? = null
    /**
     * Zero means no call is being timed; it is cleared after use, so one start gives at most one
     * TTFA record.
     */
    @Volatile private var callInviteOrAnswerAtMs: Long = 0L

    fun bindApp(context: Context) {
        appCtx = context.applicationContext
        processStartMs = System.currentTimeMillis()
    }

    fun markProcessStart() {
        processStartMs = System.currentTimeMillis()
    }

    fun markFirstChatPaint(context: Context) {
        // Clamped so a clock moved backwards cannot store a negative, which snapshot would read as
        // unset.
        val cold = (System.currentTimeMillis() - processStartMs).coerceAtLeast(0)
        prefs(context).edit().putLong(KEY_COLD_START_MS, cold).apply()
        Log.i(TAG, "cold_start_ms=$cold")
    }

    /**
     * @param via 本次 sync 走的路径
     */
    fun markSync(context: Context, durationMs: Long, via: String) {
        // Only the latest sync is kept; a negative duration is stored as 0, while the log shows
        // the raw value.
        prefs(context).edit()
            .putLong(KEY_LAST_SYNC_MS, durationMs.coerceAtLeast(0))
            .putString(KEY_LAST_SYNC_VIA, via)
            .apply()
        Log.i(TAG, "sync_ms=$durationMs via=$via")
    }

    fun mediaCacheHit(context: Context? = null) {
        val ctx = context?.applicationContext ?: appCtx ?: return
        val p = prefs(ctx)
        // A missing key counts as 0, so the first hit stores 1.
        val next = p.getLong(KEY_MEDIA_CACHE_HITS, 0L) + 1
        p.edit().putLong(KEY_MEDIA_CACHE_HITS, next).apply()
        Log.d(TAG, "media_cache_hit total=$next")
    }

    fun mediaCacheMiss(context: Context? = null) {
        val ctx = context?.applicationContext ?: appCtx ?: return
        val p = prefs(ctx)
        val next = p.getLong(KEY_MEDIA_CACHE_MISSES, 0L) + 1
        p.edit().putLong(KEY_MEDIA_CACHE_MISSES, next).apply()
        Log.d(TAG, "media_cache_miss total=$next")
    }

    fun markCallConnectStart() {
        callInviteOrAnswerAtMs = System.currentTimeMillis()
    }

    fun markCallFirstConnected(context: Context) {
        val t0 = callInviteOrAnswerAtMs
        // Without a preceding markCallConnectStart, or once this has already run, the stamp is 0
        // and nothing is recorded.
        if (t0 <= 0) return
        val ttfa = (System.currentTimeMillis() - t0).coerceAtLeast(0)
        callInviteOrAnswerAtMs = 0L
        prefs(context).edit().putLong(KEY_CALL_TTFA_MS, ttfa).apply()
        Log.i(TAG, "call_ttfa_ms=$ttfa")
    }

    /**
     * 记录一条文字消息落地的路径: via 以 "ws" 开头计入 ws, 其余计入 poll; 同时记最近一次 via.
     */
    fun markTextDelivery(context: Context? = null, via: String) {
        val ctx = context?.applicationContext ?: appCtx ?: return
        val p = prefs(ctx)
        val isWs = via.startsWith("ws")
        val key = if (isWs) KEY_MSG_VIA_WS else KEY_MSG_VIA_POLL
        val next = p.getLong(key, 0L) + 1
        p.edit().putLong(key, next).putString(KEY_MSG_LAST_VIA, via).apply()
        // The total just incremented comes from next, and the other total is read from prefs.
        Log.i(TAG, "CALLFIX C-T17 text_delivery via=$via total_ws=${if (isWs) next else p.getLong(KEY_MSG_VIA_WS, 0L)} total_poll=${if (isWs) p.getLong(KEY_MSG_VIA_POLL, 0L) else next}")
    }

    fun snapshot(context: Context): SpeedMetricsSnapshot {
        val p = prefs(context)
        val hits = p.getLong(KEY_MEDIA_CACHE_HITS, 0L)
        val misses = p.getLong(KEY_MEDIA_CACHE_MISSES, 0L)
        val total = hits + misses
        // Integer math truncates: 2 hits out of 3 gives 2000/3 = 666, then 66.6; with no hits or
        // misses the rate is null instead of dividing by zero.
        val hitRate = if (total <= 0L) null else (hits * 1000 / total) / 10.0  /* 百分比, 截断到一位小数 */
        return SpeedMetricsSnapshot(
            coldStartMs = p.getLong(KEY_COLD_START_MS, -1L).takeIf { it >= 0 },
            lastSyncMs = p.getLong(KEY_LAST_SYNC_MS, -1L).takeIf { it >= 0 },
            lastSyncVia = p.getString(KEY_LAST_SYNC_VIA, null),
            mediaCacheHits = hits,
            mediaCacheMisses = misses,
            mediaCacheHitPercent = hitRate,
            callTtfaMs = p.getLong(KEY_CALL_TTFA_MS, -1L).takeIf { it >= 0 },
            msgViaWs = p.getLong(KEY_MSG_VIA_WS, 0L),
            msgViaPoll = p.getLong(KEY_MSG_VIA_POLL, 0L),
            msgLastVia = p.getString(KEY_MSG_LAST_VIA, null),
        )
    }

    fun summaryLine(context: Context): String {
        val s = snapshot(context)
        // A missing value prints as a dash, e.g. "cold 850ms · sync — · cache 66.6% · ttfa — ·
        // text ws=3/poll=1".
        val cold = s.coldStartMs?.let { "cold ${it}ms" } ?: "cold —"
        val sync = s.lastSyncMs?.let { "sync ${it}ms/${s.lastSyncVia ?: "?"}" } ?: "sync —"
        val cache = s.mediaCacheHitPercent?.let { "cache ${it}%" } ?: "cache —"
        val ttfa = s.callTtfaMs?.let { "ttfa ${it}ms" } ?: "ttfa —"
        val text = "text ws=${s.msgViaWs}/poll=${s.msgViaPoll}"
        return "$cold · $sync · $cache · $ttfa · $text"
    }

    fun reset(context: Context) {
        // Clears every stored metric but not the in-memory start stamps.
        prefs(context).edit().clear().apply()
    }

    /**
     * Always goes through the application context, so every caller reaches the same file.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
