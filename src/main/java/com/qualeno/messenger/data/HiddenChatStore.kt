/*
 * Stores a local hide flag per conversation as a boolean under the key "hide_" plus its uuid, in a
 * private SharedPreferences file.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/** Local-only hide flags, persisted in SharedPreferences. */
class HiddenChatStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isHidden(conversationUuid: String): Boolean =
        prefs.getBoolean(key(conversationUuid), false)

    fun setHidden(conversationUuid: String, hidden: Boolean) {
        // Unhiding writes false rather than removing the key. hiddenUuids skips those entries
        // because it keeps only values equal to true.
        prefs.edit().putBoolean(key(conversationUuid), hidden).apply()
    }

    fun hiddenUuids(): Set<String> =
        prefs.all.entries
            .filter { it.key.startsWith("hide_") && it.value == true }
            .mapNotNull { it.key.removePrefix("hide_") }
            .toSet()

    private fun key(uuid: String) = "hide_$uuid"

    companion object {
        private const val PREFS = "messenger_hidden_chats"
    }
}
