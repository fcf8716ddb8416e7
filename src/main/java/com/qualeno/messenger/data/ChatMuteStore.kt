/*
 * Keeps per-conversation mute flags and optional expiry times in private SharedPreferences, using
 * two keys per conversation. syncFromServer turns the server's ISO timestamp into epoch
 * milliseconds and hands off to setMuted, while isMuted deletes an entry once its expiry has
 * passed. An expiry of 0 means muted with no end time.
 */
package com.qualeno.messenger.data

import android.content.Context
import java.time.Instant
import java.time.OffsetDateTime

/**
 * Local cache of per-conversation mute settings, synced from the server.
 */
class ChatMuteStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isMuted(conversationUuid: String): Boolean {
        if (conversationUuid.isBlank()) return false
        val muted = prefs.getBoolean(mutedKey(conversationUuid), false)
        if (!muted) return false
        val until = prefs.getLong(untilKey(conversationUuid), 0L)
        // An until of 0 means no expiry. A past expiry clears both keys here, so later reads see
        // the conversation as unmuted without checking the time again.
        if (until > 0L && System.currentTimeMillis() > until) {
            clear(conversationUuid)
            return false
        }
        return true
    }

    fun setMuted(conversationUuid: String, muted: Boolean, untilEpochMs: Long = 0L) {
        if (conversationUuid.isBlank()) return
        if (!muted) {
            clear(conversationUuid)
            return
        }
        prefs.edit()
            .putBoolean(mutedKey(conversationUuid), true)
            .putLong(untilKey(conversationUuid), untilEpochMs.coerceAtLeast(0L))
            .apply()
    }

    fun syncFromServer(conversationUuid: String, muted: Boolean, mutedUntilIso: String?) {
        if (!muted) {
            clear(conversationUuid)
            return
        }
        // A null, blank or unparseable timestamp becomes 0, which stores an open-ended mute rather
        // than failing.
        val untilMs = mutedUntilIso?.takeIf { it.isNotBlank() }?.let { parseIsoToEpoch(it) } ?: 0L
        setMuted(conversationUuid, true, untilMs)
    }

    fun clear(conversationUuid: String) {
        prefs.edit()
            .remove(mutedKey(conversationUuid))
            .remove(untilKey(conversationUuid))
            .apply()
    }

    /**
     * Turns a menu choice into an absolute expiry; for example, "8h" at now=1,000 gives 28,801,000
     * ms. Any other value, including null, gives 0, which means no end.
     */
    fun untilForDuration(duration: String?): Long {
        val now = System.currentTimeMillis()
        return when (duration) {
            "8h" -> now + 8 * 60 * 60 * 1000L
            "24h" -> now + 24 * 60 * 60 * 1000L
            "1w" -> now + 7 * 24 * 60 * 60 * 1000L
            else -> 0L
        }
    }

    private fun mutedKey(conversationUuid: String) = "muted_$conversationUuid"
    private fun untilKey(conversationUuid: String) = "until_$conversationUuid"

    /**
     * Tries OffsetDateTime.parse first, then Instant.parse, and returns 0 if both throw.
     */
    private fun parseIsoToEpoch(value: String): Long {
        return runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }
            .recoverCatching { Instant.parse(value).toEpochMilli() }
            .getOrDefault(0L)
    }

    companion object {
        private const val PREFS = "messenger_chat_mute_cache"
    }
}
