/*
 * Remembers, in private SharedPreferences, whether a banner was dismissed for a conversation, with
 * separate flags for E2EE on and off. A blank conversation uuid is never stored and always reads
 * as not dismissed.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Tracks which honesty-banner reminder a user has dismissed, per conversation *and* per
 * E2EE state (on / off are dismissed separately).
 */
class E2eeHonestyStore(
    context: Context,
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun wasDismissed(conversationUuid: String, e2eeActive: Boolean): Boolean {
        if (conversationUuid.isBlank()) return false
        return prefs.getBoolean(key(conversationUuid, e2eeActive), false)
    }

    fun dismiss(conversationUuid: String, e2eeActive: Boolean) {
        if (conversationUuid.isBlank()) return
        prefs.edit().putBoolean(key(conversationUuid, e2eeActive), true).apply()
    }

    private fun key(conversationUuid: String, e2eeActive: Boolean) =
        "dismiss_${if (e2eeActive) "on" else "off"}_$conversationUuid"

    companion object {
        private const val PREFS = "messenger_e2ee_honesty"
    }
}
