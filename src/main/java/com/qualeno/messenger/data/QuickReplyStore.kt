/*
 * Stores the user's quick-reply texts as a JSON array string in private preferences. list reads
 * and cleans the array, and save trims, drops blanks and duplicates, and caps the list before
 * writing. add and remove each read the current list with list, change it, and write it back
 * through save.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

class QuickReplyStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun list(): List<String> {
        // When nothing is stored, or the stored JSON cannot be parsed, a copy of DEFAULTS is
        // returned. A stored empty array returns an empty list, so removing every item does not
        // bring the defaults back.
        val raw = prefs.getString(KEY_ITEMS, null) ?: return DEFAULTS.toList()
        return runCatching {
            val arr = JSONArray(raw)
            buildList {
                for (i in 0 until arr.length()) {
                    val item = arr.optString(i).trim()
                    if (item.isNotBlank()) add(item)
                }
            }
        }.getOrElse { DEFAULTS.toList() }
    }

    fun save(items: List<String>) {
        // For example, [" Hi ", "", "Hi", "ok"] is saved as ["Hi", "ok"]. Duplicates are matched
        // case-sensitively, and only the first MAX_ITEMS entries are kept.
        val clean = items
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .take(MAX_ITEMS)
        prefs.edit().putString(KEY_ITEMS, JSONArray(clean).toString()).apply()
    }

    fun add(text: String) {
        val value = text.trim()
        if (value.isBlank()) return
        // The new text is appended at the end, so once 20 items are stored, take(MAX_ITEMS) drops
        // it.
        save(list() + value)
    }

    fun remove(text: String) {
        // Matching ignores letter case, so removing "thanks!" also removes "Thanks!".
        save(list().filterNot { it.equals(text, ignoreCase = true) })
    }

    companion object {
        private const val PREFS = "messenger_quick_replies"
        private const val KEY_ITEMS = "items"
        private const val MAX_ITEMS = 20

        val DEFAULTS =
            listOf(
                "Thanks!",
                "I'll get back to you shortly.",
                "Could you share more details?",
                "Order received — processing now.",
            )
    }
}
