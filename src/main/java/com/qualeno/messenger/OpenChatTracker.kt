package com.qualeno.messenger

/** Какой dialog сейчас на экране. */
object OpenChatTracker {
    /**
     * Volatile because it is written and read from different threads.
     */
    @Volatile
    var conversationUuid: String? = null
        private set

    fun set(uuid: String?) {
        // Stored trimmed, and blank becomes null, so comparisons in clear and isOpen match.
        conversationUuid = uuid?.trim()?.takeIf { it.isNotBlank() }
    }

    fun clear(uuid: String?) {
        val normalized = uuid?.trim().orEmpty()
        // A late clear for an older chat does not wipe a newer one.
        if (normalized.isNotEmpty() && conversationUuid == normalized) {
            conversationUuid = null
        }
    }

    /** True только если чат на экране и приложение на foreground. */
    fun isOpen(uuid: String?): Boolean {
        val normalized = uuid?.trim().orEmpty()
        if (normalized.isEmpty()) return false
        return conversationUuid == normalized && AppForeground.isStarted()
    }
}
