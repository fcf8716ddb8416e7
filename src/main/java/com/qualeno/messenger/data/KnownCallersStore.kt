/*
 * Stores known caller ids as boolean flags in a private preferences file. Lookups fall back to the
 * peer identity store, so clearAll does not forget peers that have stored keys.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/**
 * App-only list of user ids known as callers; a peer with a stored identity key also counts as known.
 */
class KnownCallersStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val peerIdentity = PeerIdentityStore(context)

    fun mark(userId: Long) {
        if (userId <= 0) return
        prefs.edit().putBoolean(KEY + userId, true).apply()
    }

    fun isKnown(userId: Long?): Boolean {
        if (userId == null || userId <= 0) return false
        if (prefs.getBoolean(KEY + userId, false)) return true
        // An unmarked id still counts as known when a non-blank identity key is stored for that
        // peer.
        return peerIdentity.lastSeenKey(userId)?.isNotBlank() == true
    }

    /**
     * Counts only flagged ids and leaves out peers known only through an identity key.
     */
    fun knownCount(): Int = prefs.all.keys.count { it.startsWith(KEY) }

    fun clearAll() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val PREFS = "messenger_known_callers"
        private const val KEY = "u_"
    }
}
