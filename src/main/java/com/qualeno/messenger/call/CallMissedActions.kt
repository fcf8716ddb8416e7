/*
 * Fixed wording for the progress and failure states of the Message and Call back actions on a
 * missed call, and humanize, which turns a raw error string into one of a few user-facing lines.
 */
package com.qualeno.messenger.call

/**
 * Honest copy for missed-call quick actions.
 */
object CallMissedActions {
    const val HONESTY_OPENING_CHAT = "Opening chat…"
    const val HONESTY_STARTING_CALL = "Starting call…"
    const val HONESTY_BUSY = "Still working on that action…"
    const val HONESTY_NO_PEER_MESSAGE =
        "Can't open Message — no chat or contact linked to this call."
    const val HONESTY_NO_PEER_CALLBACK =
        "Can't Call back — contact missing from this call."
    const val HONESTY_CHAT_FAILED = "Couldn't open chat — try again."
    const val HONESTY_CALL_FAILED = "Couldn't start Call back — try again."

    /**
     * Trims the input, and null or blank input gives HONESTY_CHAT_FAILED. The checks are
     * case-insensitive substring tests and the first match wins, so "401 not found" gives the
     * sign-in line. Text that matches nothing is returned trimmed.
     */
    fun humanize(raw: String?): String {
        val msg = raw?.trim().orEmpty().takeIf { it.isNotBlank() }
            ?: return HONESTY_CHAT_FAILED
        return when {
            msg.contains("network", ignoreCase = true) ||
                msg.contains("Unable to resolve", ignoreCase = true) ->
                "Network error — check connection and try again."
            msg.contains("401", ignoreCase = true) ||
                msg.contains("unauth", ignoreCase = true) ->
                "Sign in again to message or call back."
            msg.contains("404", ignoreCase = true) ||
                msg.contains("not found", ignoreCase = true) ->
                "Chat or contact not found for this call."
            else -> msg
        }
    }
}
