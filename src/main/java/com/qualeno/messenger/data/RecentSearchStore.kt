/*
 * Keeps a short, most-recent-first list of search queries for each scope in private
 * SharedPreferences, stored as one joined string under a key built from the scope. add() rebuilds
 * the list through list(). For the chat-list scope, list() also falls back to a legacy key until
 * the first add or clear removes that key.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/**
 * Recherches récentes — SharedPreferences locales.
 */
class RecentSearchStore(context: Context, private val scope: String = SCOPE_CHAT_LIST) {
  private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
  /**
   * Each scope gets its own key, and inChat() yields a scope string for one conversation.
   */
  private val key = "queries_$scope"

  fun list(): List<String> {
    val primary = prefs.getString(key, null)?.let { parse(it) } ?: emptyList()
    if (primary.isNotEmpty()) return primary
    if (scope == SCOPE_CHAT_LIST) {
      return prefs.getString(LEGACY_KEY, null)?.let { parse(it) } ?: emptyList()
    }
    return emptyList()
  }

  fun add(query: String) {
    val q = query.trim()
    if (q.length < 2) return
    // The new query goes first, entries equal to it ignoring case are dropped, and the list is
    // capped at MAX, so adding "Bob" to [bob, ann] gives [Bob, ann].
    val next = (listOf(q) + list().filter { !it.equals(q, ignoreCase = true) }).take(MAX)
    prefs.edit().putString(key, next.joinToString(SEP)).apply()
    if (scope == SCOPE_CHAT_LIST) prefs.edit().remove(LEGACY_KEY).apply()
  }

  fun clear() {
    prefs.edit().remove(key).apply()
    if (scope == SCOPE_CHAT_LIST) prefs.edit().remove(LEGACY_KEY).apply()
  }

  private fun parse(raw: String): List<String> =
    raw.split(SEP).map { it.trim() }.filter { it.isNotBlank() }

  companion object {
    const val SCOPE_CHAT_LIST = "chat_list"
    fun inChat(conversationUuid: String): String = "msg_$conversationUuid"

    private const val PREFS = "messenger_recent_searches"
    private const val LEGACY_KEY = "queries"
    private const val SEP = "\u0001"
    private const val MAX = 8
  }
}
