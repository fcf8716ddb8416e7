/*
 * Holds a device-local list of mute keywords and an on/off flag in SharedPreferences, and decides
 * whether a notification's title or body contains one of them. The keywords are stored as one
 * string joined by a control-character separator. Both list() and save() apply the same normalize,
 * minimum-length, case-insensitive dedup and cap steps, so callers see a list that obeys those
 * rules whatever the prefs hold.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale

/**
 * Device-only keyword mutes for incoming notifications (case-insensitive substring on title+body).
 * Stored in app private prefs.
 */
class MuteKeywordStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * The flag defaults to on when it has never been set.
     */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, true)
        set(v) = prefs.edit().putBoolean(KEY_ENABLED, v).apply()

    fun list(): List<String> {
        val raw = prefs.getString(KEY_LIST, null).orEmpty()
        if (raw.isBlank()) return emptyList()
        // Duplicates are dropped ignoring case, keeping the first spelling, and at most
        // MAX_KEYWORDS survive.
        return raw
            .split(SEP)
            .map { normalize(it) }
            .filter { it.length >= MIN_LENGTH }
            .distinctBy { it.lowercase(Locale.ROOT) }
            .take(MAX_KEYWORDS)
    }

    fun add(keyword: String): Boolean {
        val k = normalize(keyword)
        if (k.length < MIN_LENGTH) return false
        val current = list().toMutableList()
        // A keyword that is already present counts as success. False means the keyword is too
        // short after normalizing or the list is full.
        if (current.any { it.equals(k, ignoreCase = true) }) return true
        if (current.size >= MAX_KEYWORDS) return false
        current.add(k)
        save(current)
        return true
    }

    fun remove(keyword: String) {
        save(list().filter { !it.equals(normalize(keyword), ignoreCase = true) })
    }

    fun clear() {
        // Only the list is removed, and the enabled flag keeps its value.
        prefs.edit().remove(KEY_LIST).apply()
    }

    fun settingsSubtitle(): String {
        val n = list().size
        if (n == 0) return "Hide alerts whose preview contains a word"
        val word = if (n == 1) "keyword" else "keywords"
        return if (!enabled) "$n $word · paused"
        else "$n $word · on · device only"
    }

    fun shouldMuteNotification(title: String?, body: String?): Boolean {
        if (!enabled) return false
        val keywords = list()
        if (keywords.isEmpty()) return false
        // Normalized keywords contain no newline, so a match cannot span the title and the body.
        val hay = "${title.orEmpty()}\n${body.orEmpty()}".lowercase(Locale.ROOT).trim()
        if (hay.isBlank()) return false
        return keywords.any { hay.contains(it.lowercase(Locale.ROOT)) }
    }

    private fun save(items: List<String>) {
        val normalized = items
            .map { normalize(it) }
            .filter { it.length >= MIN_LENGTH }
            .distinctBy { it.lowercase(Locale.ROOT) }
            .take(MAX_KEYWORDS)
        val value = normalized.joinToString(SEP)
        prefs.edit().apply {
            if (value.isBlank()) remove(KEY_LIST) else putString(KEY_LIST, value)
        }.apply()
    }

    companion object {
        private const val PREFS = "messenger_mute_keywords"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_LIST = "keywords"
        private const val SEP = "\u001F"
        const val MAX_KEYWORDS = 20
        const val MIN_LENGTH = 2
        const val MAX_LENGTH = 40

        /**
         * Collapses each whitespace run to one space and cuts at MAX_LENGTH, so "  lunch   deal "
         * becomes "lunch deal".
         */
        fun normalize(raw: String): String =
            raw.trim().replace(Regex("\\s+"), " ").take(MAX_LENGTH)
    }
}
