package com.qualeno.messenger.data

/**
 * Locked chats opened with the code since the app process started; they open without the code
 * again until the process ends.
 */
object ChatLockSession {
    private val unlocked = mutableSetOf<String>()

    @Synchronized
    fun markUnlocked(conversationUuid: String) {
        unlocked.add(conversationUuid)
    }

    @Synchronized
    fun isUnlocked(conversationUuid: String): Boolean = conversationUuid in unlocked
}
