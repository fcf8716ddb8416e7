/*
 * Caches WebRTC ICE server maps fetched through CallRepository for five minutes, along with
 * metadata from the same response: the TURN count, whether TURN is configured, and the ring-text
 * settings. getOrFetch serves the cache while it is fresh. Otherwise it fetches, and it keeps the
 * previous list whenever a fetch fails or returns no usable servers. peek and isFresh read the
 * cache without fetching. warm fetches only when the cache is stale, and clear resets every field
 * to its starting value.
 */
package com.qualeno.messenger.call

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.qualeno.messenger.data.CallRepository

object IceServersCache {
    private const val TAG = "IceServersCache"
    /**
     * Five-minute freshness window, measured from the last fetch that returned usable servers.
     */
    private const val TTL_MS = 300_000L
    private const val DEFAULT_RING_TEXT = "download callhub.example"

    @Volatile private var cachedAtMs: Long = 0L
    /**
     * Each map is one ICE server built by toWebRtcMap. Only entries whose "urls" is a non-empty
     * list are stored, and the list is replaced whole on each successful fetch.
     */
    @Volatile private var servers: List<Map<String, Any?>> = emptyList()
    @Volatile var lastTurnCount: Int = 0
        private set
    @Volatile var lastTurnConfigured: Boolean = false
        private set
    /** True when a fetch left no cached ICE servers. */
    @Volatile var lastUnreachableOrEmpty: Boolean = false
        private set
    /**
     * Set to DEFAULT_RING_TEXT whenever the response's text is null or blank after trimming.
     */
    @Volatile var lastRingTtsText: String = DEFAULT_RING_TEXT
        private set
    @Volatile var lastRingTtsEnabled: Boolean = false
        private set

    fun peek(): List<Map<String, Any?>> = servers

    /**
     * An empty list is never fresh. A negative age, as when the clock moves back, also counts as
     * stale.
     */
    fun isFresh(now: Long = System.currentTimeMillis()): Boolean =
        servers.isNotEmpty() && (now - cachedAtMs) in 0 until TTL_MS

    /**
     * Returns cached ICE server maps within the TTL, otherwise fetches them; falls back to the
     * stale list when the fetch fails or yields nothing.
     */
    suspend fun getOrFetch(calls: CallRepository, forceRefresh: Boolean = false): List<Map<String, Any?>> {
        val now = System.currentTimeMillis()
        if (!forceRefresh && isFresh(now)) {
            Log.d(TAG, "hit cache size=${servers.size} turnCount=${lastTurnCount}")
            lastUnreachableOrEmpty = false
            return servers
        }
        return try {
            val resp = calls.iceServersMeta()
            val maps = resp.iceServers.map { it.toWebRtcMap() }
                .filter { m ->
                    val u = m["urls"]
                    u is List<*> && u.isNotEmpty()
                }
            // Takes the larger of the API count and the count found in the URLs, so a missing or
            // low turnCount cannot hide TURN entries. For example, an API count of 0 with two
            // turn: entries gives 2.
            val apiTurn = resp.turnCount ?: 0
            val counted = countTurnUrls(maps)
            lastTurnCount = maxOf(counted, apiTurn)
            lastTurnConfigured = resp.turnConfigured == true || lastTurnCount > 0
            // Ring settings are taken from every successful response, even one whose server list
            // turns out empty.
            lastRingTtsEnabled = resp.ringTtsEnabled == true
            val t = resp.ringTtsText?.trim().orEmpty()
            lastRingTtsText = if (t.isNotBlank()) t else DEFAULT_RING_TEXT
            if (maps.isNotEmpty()) {
                servers = maps
                cachedAtMs = System.currentTimeMillis()
                lastUnreachableOrEmpty = false
                Log.i(
                    TAG,
                    "refreshed ice maps=${maps.size} turnCount=$lastTurnCount configured=$lastTurnConfigured apiTurn=${resp.turnCount} (no secrets)",
                )
                if (lastTurnCount == 0) {
                    Log.w(
                        TAG,
                        "STUN-only ICE from API — same-Wi‑Fi host/srflx can still CONNECT; other-country / Wi‑Fi↔4G needs TURN. Partial · not WhatsApp.",
                    )
                }
            } else {
                // An empty response keeps the earlier list. The flag is set only when there is
                // nothing to fall back to.
                lastUnreachableOrEmpty = servers.isEmpty()
                Log.w(TAG, "ice-servers empty maps lastTurnCount=$lastTurnCount")
            }
            if (maps.isEmpty()) servers else maps
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the calling coroutine stop instead of being handled as
            // a failed fetch.
            if (e is CancellationException) throw e
            Log.w(TAG, "fetch failed: ${e.message} — using stale size=${servers.size} turnCount=$lastTurnCount")
            lastUnreachableOrEmpty = servers.isEmpty()
            servers
        }
    }

    suspend fun warm(calls: CallRepository) {
        // When the cache is fresh, this only returns the cached list; otherwise it forces a fetch.
        // Errors are swallowed, so warming never throws.
        runCatching { getOrFetch(calls, forceRefresh = !isFresh()) }
    }

    fun clear() {
        servers = emptyList()
        cachedAtMs = 0L
        lastTurnCount = 0
        lastTurnConfigured = false
        lastUnreachableOrEmpty = false
        lastRingTtsText = DEFAULT_RING_TEXT
        lastRingTtsEnabled = false
    }

    /**
     * Counts server entries, not URLs. An entry counts once if any of its URLs starts with turn:
     * or turns:, ignoring case, reading "urls" first and "url" when that is absent. For example,
     * [{urls=[stun:a, turn:b]}, {url=TURNS:c}] gives 2.
     */
    fun countTurnUrls(maps: List<Map<String, Any?>>): Int =
        maps.count { m ->
            val u = m["urls"] ?: m["url"]
            val list = when (u) {
                is String -> listOf(u)
                is List<*> -> u.mapNotNull { it?.toString() }
                else -> emptyList()
            }
            list.any { s ->
                val l = s.lowercase()
                l.startsWith("turn:") || l.startsWith("turns:")
            }
        }
}
