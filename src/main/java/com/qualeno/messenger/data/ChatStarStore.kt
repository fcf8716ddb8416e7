/*
 * Keeps starred conversations as boolean keys in private SharedPreferences. Unstarring deletes the
 * key, so only true entries are written.
 */
package com.qualeno.messenger.data

import android.content.Context

/** Local star/favorite chats, synced from the server. */
class ChatStarStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isStarred(conversationUuid: String): Boolean {
        if (conversationUuid.isBlank()) return false
        return prefs.getBoolean(key(conversationUuid), false)
    }

    fun setStarred(conversationUuid: String, starred: Boolean) {
        if (conversationUuid.isBlank()) return
        prefs.edit().apply {
            if (starred) putBoolean(key(conversationUuid), true) else remove(key(conversationUuid))
        }.apply()
    }

    /**
     * Server sync writes straight through setStarred, so a blank id is ignored here too.
     */
    fun syncFromServer(conversationUuid: String, starred: Boolean) {
        setStarred(conversationUuid, starred)
    }

    /**
     * Rebuilds the starred set from every stored key that has the star_ prefix and a true value,
     * stripping the prefix to give the ids.
     */
    fun starredUuids(): Set<String> = prefs.all
        .filter { (k, v) -> k.startsWith(PREFIX) && v == true }
        .keys
        .map { it.removePrefix(PREFIX) }
        .toSet()

    private fun key(conversationUuid: String) = PREFIX + conversationUuid

    companion object {
        private const val PREFS = "messenger_chat_star_cache"
        private const val PREFIX = "star_"
    }
}
