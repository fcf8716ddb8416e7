package com.qualeno.messenger.data

/**
 * Client copy for the per-chat lock.
 */
object ChatLockPolicy {
    /** Menu label (and icon description) for the lock action, from the chat's current state. */
    fun menuLabel(locked: Boolean): String = if (locked) "Unlock chat" else "Lock chat"
}
