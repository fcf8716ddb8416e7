package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Per-peer identity-key cache.
 *
 * Two persistent values per user: the **last-seen** key and a **pending
 * warning** flag set when a changed value is observed and cleared by
 * [acknowledgeWarning].
 */
class PeerIdentityStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Stamp the observed key for [peerUserId]. Returns `true` when the
     * key differs from the last-seen value.
     *
     * Returns `false` for first sightings, no-ops, or matches.
     */
    fun noteAndDetectChange(peerUserId: Long, identityKey: String): Boolean {
        // Non-positive ids and blank keys are ignored and never stored.
        if (peerUserId <= 0 || identityKey.isBlank()) return false
        val k = KEY_PREFIX + peerUserId
        val previous = prefs.getString(k, null)
        // The new key is stored before comparing, so repeating the same key returns false; only
        // the sticky flag keeps a change visible.
        prefs.edit().putString(k, identityKey).apply()
        // A missing or blank previous key is a first sighting and raises no warning.
        val changed = !previous.isNullOrBlank() && previous != identityKey
        if (changed) {
            // Persist a sticky warning until [acknowledgeWarning] clears it.
            prefs.edit().putBoolean(WARN_PREFIX + peerUserId, true).apply()
        }
        return changed
    }

    /**
     * Stays true through later matching sightings until acknowledged.
     */
    fun hasPendingWarning(peerUserId: Long): Boolean {
        if (peerUserId <= 0) return false
        return prefs.getBoolean(WARN_PREFIX + peerUserId, false)
    }

    /** Clears the pending warning for [peerUserId]. */
    fun acknowledgeWarning(peerUserId: Long) {
        if (peerUserId <= 0) return
        prefs.edit().putBoolean(WARN_PREFIX + peerUserId, false).apply()
    }

    fun lastSeenKey(peerUserId: Long): String? {
        return prefs.getString(KEY_PREFIX + peerUserId, null)
    }

    companion object {
        private const val PREFS = "messenger_peer_identity"
        private const val KEY_PREFIX = "idkey_"
        private const val WARN_PREFIX = "warn_"
    }
}
