package com.qualeno.messenger.ui.chat

import java.time.Instant

/**
 * Handles the "can the sender still delete this for everyone / edit it?"
 * window. Deleting and editing a message for *everyone* is only allowed
 * within a fixed window (1 hour) after it was sent.
 */
object UnsendWindow {

    /** Seconds the sender has to edit or delete-for-everyone after sending. */
    const val WINDOW_SECONDS: Long = 60L * 60L

    /**
     * Seconds remaining before the delete-for-everyone / edit window closes,
     * computed from the message's creation time against the device clock.
     * Never negative — 0 means the window has already closed or the time
     * could not be parsed.
     */
    fun remainingSeconds(createdAtIso: String?): Long {
        if (createdAtIso.isNullOrBlank()) return 0L
        return try {
            val sentAt = Instant.parse(createdAtIso).epochSecond
            // Example: sent 2700 s ago leaves 3600 - 2700 = 900. A device clock behind the
            // sender's timestamp can give more than WINDOW_SECONDS.
            maxOf(sentAt + WINDOW_SECONDS - Instant.now().epochSecond, 0L)
        } catch (t: Throwable) {
            // An unparseable timestamp counts as a closed window rather than failing the caller.
            0L
        }
    }

    /**
     * True while the message is still inside the delete-for-everyone window,
     * preferring the API's values when they are given.
     */
    fun canDeleteForEveryone(
        createdAtIso: String?,
        apiFlag: Boolean? = null,
        apiRemainingSeconds: Long? = null,
    ): Boolean {
        // Server values win over the local clock, and an explicit flag even overrides
        // apiRemainingSeconds.
        if (apiFlag != null) return apiFlag
        if (apiRemainingSeconds != null) return apiRemainingSeconds > 0
        return remainingSeconds(createdAtIso) > 0
    }

    /**
     * True while the message can still be edited, preferring the API's
     * values when they are given. Only text and image messages (or messages
     * of unknown type) are editable.
     */
    fun canEdit(
        createdAtIso: String?,
        apiFlag: Boolean? = null,
        apiRemainingSeconds: Long? = null,
        type: String? = null,
    ): Boolean {
        // The type check runs first, so no API flag can make other message types editable.
        if (type != null && type != "text" && type != "image") return false
        if (apiFlag != null) return apiFlag
        if (apiRemainingSeconds != null) return apiRemainingSeconds > 0
        return remainingSeconds(createdAtIso) > 0
    }

    /**
     * Compact "time left" label — minutes & seconds when under an hour,
     * hours & minutes otherwise, or "expired" once 0.
     */
    fun formatRemaining(seconds: Long): String {
        if (seconds <= 0L) return "expired"
        val minutes = seconds / 60L
        val secs = seconds % 60L
        // Example: 3725 s gives "1h 2m left"; leftover seconds are dropped once an hour or more
        // remains.
        return if (minutes >= 60L) {
            val hours = minutes / 60L
            val mins = minutes % 60L
            if (mins == 0L) "${hours}h left" else "${hours}h ${mins}m left"
        } else if (minutes > 0L) {
            if (secs == 0L) "${minutes}m left" else "${minutes}m ${secs}s left"
        } else {
            "${secs}s left"
        }
    }

    /**
     * True while between 1 and 120 seconds remain.
     */
    fun isExpiringSoon(seconds: Long): Boolean = seconds in 1L..120L
}
