/*
 * Keeps per-device recent and favorite sticker keys in private shared preferences, with each list
 * stored as one string joined by a control-character separator. Recents are most-recent-first, a
 * repeated entry moves to the front, and the list is capped at 24. Favorites toggle on and off,
 * with new ones inserted first and the list capped at 32.
 */
package com.qualeno.messenger.data

import android.content.Context

/** Local recents + favorites for the sticker tray (per device). */
class StickerRecentsStore(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun recent(): List<String> = decode(prefs.getString(KEY_RECENT, null))

    fun favorites(): List<String> = decode(prefs.getString(KEY_FAV, null))

    fun addRecent(emoji: String) {
        val e = emoji.trim()
        if (e.isBlank()) return
        // For example, recents [b,a] plus "a" become [a,b], with no duplicate.
        val next = (listOf(e) + recent().filterNot { it == e }).take(MAX_RECENT)
        prefs.edit().putString(KEY_RECENT, encode(next)).apply()
    }

    fun clearRecent() {
        prefs.edit().remove(KEY_RECENT).apply()
    }

    fun clearFavorites() {
        prefs.edit().remove(KEY_FAV).apply()
    }

    fun isFavorite(emoji: String): Boolean = favorites().contains(emoji)

    fun toggleFavorite(emoji: String): Boolean {
        val e = emoji.trim()
        if (e.isBlank()) return false
        val favs = favorites().toMutableList()
        val added = if (favs.contains(e)) {
            favs.remove(e)
            false
        } else {
            // New favorites go to the front, so the cap below trims the oldest from the end.
            favs.add(0, e)
            true
        }
        // The cap is applied after insertion, so with 32 favorites, adding one drops the last
        // entry.
        prefs.edit().putString(KEY_FAV, encode(favs.take(MAX_FAV))).apply()
        return added
    }

    private fun encode(items: List<String>): String =
        items.joinToString(SEP)

    private fun decode(raw: String?): List<String> {
        if (raw.isNullOrBlank()) return emptyList()
        // Trimming and skipping blanks mirror the trim done before writing, so stray separators
        // produce no empty items.
        return raw.split(SEP).map { it.trim() }.filter { it.isNotBlank() }
    }

    companion object {
        private const val PREFS = "messenger_sticker_tray"
        private const val KEY_RECENT = "recent"
        private const val KEY_FAV = "favorites"
        /**
         * A control character is used as the separator, so values that contain commas still split
         * back correctly.
         */
        private const val SEP = "\u0001"
        private const val MAX_RECENT = 24
        private const val MAX_FAV = 32
    }
}
