package com.qualeno.messenger.data

import android.content.Context

/**
 * Per-device chat locks: which conversations are locked, and the code that opens them.
 */
class ChatLockStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The code that opens locked chats; null until one is set. */
    var lockCode: String?
        get() = prefs.getString(KEY_CODE, null)?.takeIf { it.isNotBlank() }
        set(value) {
            prefs.edit().apply {
                if (value.isNullOrBlank()) remove(KEY_CODE) else putString(KEY_CODE, value)
            }.apply()
        }

    fun isLocked(conversationUuid: String): Boolean =
        conversationUuid in prefs.getStringSet(KEY_LOCKED, emptySet()).orEmpty()

    fun setLocked(conversationUuid: String, locked: Boolean) {
        val next = prefs.getStringSet(KEY_LOCKED, emptySet()).orEmpty().toMutableSet()
        if (locked) next.add(conversationUuid) else next.remove(conversationUuid)
        prefs.edit().putStringSet(KEY_LOCKED, next).apply()
    }

    fun matches(code: String): Boolean = lockCode != null && lockCode == code

    companion object {
        private const val PREFS = "messenger_chat_locks"
        private const val KEY_CODE = "lock_code"
        private const val KEY_LOCKED = "locked_uuids"
    }
}
