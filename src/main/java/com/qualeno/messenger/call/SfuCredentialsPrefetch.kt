/*
 * Caches SFU credentials per call uuid in memory so a later join can skip fetching them. prefetch
 * checks the SFU config and stores fetched credentials through put; peek reads an entry, and take
 * reads and then removes it. An entry older than the TTL, or whose token is blank, counts as
 * absent.
 */
package com.qualeno.messenger.call

import android.util.Log
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.SfuCredentialsDto
import java.util.concurrent.ConcurrentHashMap

/**
 * In-memory SFU credential prefetch, keyed by call uuid.
 *
 * Entries expire after a fixed TTL and are never persisted.
 */
object SfuCredentialsPrefetch {
    private const val TAG = "SfuCredPrefetch"
    /**
     * Four minutes, which is 240,000 ms.
     */
    private const val TTL_MS = 4L * 60L * 1000L

    private data class Entry(val creds: SfuCredentialsDto, val atMs: Long)

    private val map = ConcurrentHashMap<String, Entry>()

    fun peek(uuid: String): SfuCredentialsDto? {
        val e = map[uuid] ?: return null
        /**
         * Expiry is checked only on read, and a stale entry is removed here: an entry stored at t
         * and read at t + 240,001 ms is gone.
         */
        if (System.currentTimeMillis() - e.atMs > TTL_MS) {
            map.remove(uuid)
            return null
        }
        val tok = e.creds.token?.trim().orEmpty()
        if (tok.isBlank()) return null
        return e.creds
    }

    fun put(uuid: String, creds: SfuCredentialsDto) {
        if (uuid.isBlank()) return
        val tok = creds.token?.trim().orEmpty()
        if (tok.isBlank()) return
        map[uuid] = Entry(creds, System.currentTimeMillis())
        Log.i(TAG, "cached sfu creds uuid=$uuid")
    }

    /** Consume cached creds (single use). */
    fun take(uuid: String): SfuCredentialsDto? {
        val c = peek(uuid) ?: return null
        map.remove(uuid)
        return c
    }

    /**
     * Best-effort: fetch sfu-config + mint, store for next join.
     */
    suspend fun prefetch(calls: CallRepository, uuid: String) {
        if (uuid.isBlank()) return
        // Skips both network calls while a fresh entry exists.
        if (peek(uuid) != null) return
        runCatching {
            val cfg = calls.sfuConfig()
            // runCatching is inline, so this return leaves prefetch itself. Nothing is cached when
            // SFU is disabled, or when it is neither ready nor able to mint credentials.
            if (cfg?.enabled != true) return
            if (cfg?.ready != true && cfg?.credentialsMintable != true) return
            val creds = calls.sfuCredentials(uuid) ?: return
            put(uuid, creds)
        }.onFailure { e ->
            Log.w(TAG, "prefetch failed: ${e.message}")
        }
    }

    fun clear(uuid: String? = null) {
        // A null or blank uuid clears every entry.
        if (uuid.isNullOrBlank()) map.clear() else map.remove(uuid)
    }
}
