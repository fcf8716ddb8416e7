package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences

/** Local outgoing-bubble colour: the default id and per-chat overrides. */
class ChatBubbleColorStore(context: Context) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stored ids the catalog doesn't know fall back to "default". */
    fun getDefaultId(): String =
        prefs.getString(KEY_DEFAULT, "default")?.takeIf { BubbleColorCatalog.isKnown(it) } ?: "default"

    fun setDefaultId(v: String) {
        prefs.edit().putString(KEY_DEFAULT, v).apply()
    }

    /** Apply the default colour to every chat by dropping all per-chat overrides. */
    fun applyDefaultToAll(colorId: String = getDefaultId()) {
        setDefaultId(colorId)
        val keys = prefs.all.keys.filter { it.startsWith("chat_") }
        prefs.edit().apply {
            keys.forEach { remove(it) }
            apply()
        }
    }

    companion object {
        private const val PREFS = "messenger_bubble_colors"
        private const val KEY_DEFAULT = "default_bubble_color"
    }
}
