/*
 * Stores one trimmed nickname per conversation in private SharedPreferences under a prefixed key,
 * and lists them all by stripping that prefix.
 */
package com.qualeno.messenger.data

import android.content.Context

/**
 * Per-device nicknames, keyed by conversation.
 */
class ChatNicknameStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun get(conversationUuid: String): String? =
        prefs.getString(key(conversationUuid), null)?.takeIf { it.isNotBlank() }

    fun set(conversationUuid: String, name: String?) {
        // Names are trimmed and cut to 80 characters. Null or blank input removes the stored
        // nickname instead of saving an empty one.
        val trimmed = name?.trim()?.take(80) ?: ""
        prefs.edit().apply {
            if (trimmed.isBlank()) remove(key(conversationUuid)) else putString(key(conversationUuid), trimmed)
        }.apply()
    }

    fun clear(conversationUuid: String) {
        prefs.edit().remove(key(conversationUuid)).apply()
    }

    fun all(): Map<String, String> {
        // Only string values under the nick_ prefix are kept, so other or non-string entries in
        // the same file are skipped.
        val raw = prefs.all.mapNotNull { (k, v) ->
            if (!k.startsWith(PREFIX)) null else (v as? String)?.takeIf { it.isNotBlank() }?.let {
                k.removePrefix(PREFIX) to it
            }
        }
        return raw.toMap()
    }

    private fun key(conversationUuid: String) = PREFIX + conversationUuid

    companion object {
        private const val PREFS = "messenger_chat_nicknames"
        private const val PREFIX = "nick_"
    }
}
