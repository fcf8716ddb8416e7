/*
 * Picks the text shown on the call history screen: fixed labels, plus one support line chosen from
 * screen-state flags or from a raw message. softTip alone ranks the flags. softErrorTip sorts raw
 * text into one set of flags and hands them to softTip, so wording changed there reaches both
 * paths. historyHumanize is separate: it shortens a load error to at most 160 characters.
 */
package com.qualeno.messenger.call

/**
 * Honesty copy for call history.
 */
object CallHistoryHonesty {

    const val PARTIAL = "Call history · Partial until live All/Missed + search prove"
    const val NO_FAKE = "No placeholder call rows — list is empty until the API returns calls."
    const val BUSY = "Updating call history…"
    const val BUSY_REFRESH = "Refreshing…"
    const val BUSY_RETRY = "Retrying…"
    const val ERROR_HINT = "Couldn’t load history. Check network and tap Retry."
    const val EMPTY_NONE = "No calls yet"
    const val EMPTY_RECENT = "No recent calls"
    const val EMPTY_MISSED_NONE = "No missed calls"
    const val EMPTY_SEARCH = "No matches for this search"
    const val EMPTY_IDLE = "All / Missed + search filter real history from the server."
    const val LABEL_REFRESH = "Refresh"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /**
     * busy=true gives "Refreshing…" and false gives "Refresh"; retryLabel below does the same for
     * Retry.
     */
    fun refreshLabel(busy: Boolean): String = if (busy) BUSY_REFRESH else LABEL_REFRESH

    fun retryLabel(busy: Boolean): String = if (busy) BUSY_RETRY else LABEL_RETRY

    /**
     * Top support line for the call history screen.
     * Priority: busy → on-screen error → idle guidance → empty → specific empty copy → partial.
     */
    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        idle: Boolean = false,
        error: Boolean = false,
        searchEmpty: Boolean = false,
        missedEmpty: Boolean = false,
        historyEmpty: Boolean = false
    ): String = when {
        // Flags are tested top to bottom and the first true one wins, so busy plus error still
        // shows the busy line. With no flag set, the result is softPartial.
        busy -> "$BUSY · $PARTIAL"
        error -> "$ERROR_HINT · $PARTIAL"
        idle -> "$EMPTY_IDLE · $NO_FAKE · $PARTIAL"
        empty -> "$EMPTY_RECENT · $NO_FAKE · $PARTIAL"
        searchEmpty -> "$EMPTY_SEARCH · $PARTIAL"
        // This must come before the single-flag branches: both flags set gives "No calls yet",
        // while either one alone falls to its own line below.
        missedEmpty && historyEmpty -> "$EMPTY_NONE · $NO_FAKE · $PARTIAL"
        missedEmpty -> "$EMPTY_MISSED_NONE · $PARTIAL"
        historyEmpty -> "$EMPTY_RECENT · $NO_FAKE · $PARTIAL"
        else -> softPartial()
    }

    /** Map a raw error string to a short call history support line. */
    fun softErrorTip(raw: String?): String = when {
        raw.isNullOrBlank() -> softTip(error = true)
        // These are checked before the network branch because "VPN/network blocked" also contains
        // "network". VPN and DNS messages get the neutral partial line instead of the error hint.
        raw.contains("Secure connection failed", ignoreCase = true) ||
            raw.contains("VPN/network blocked", ignoreCase = true) ||
            raw.contains("Private DNS", ignoreCase = true) ||
            raw.contains("turn off VPN", ignoreCase = true) -> softPartial()
        // Any text containing "Updating" or "Refreshing", ignoring case, counts as busy and
        // outranks every empty-state match below.
        raw == "Updating call history…" ||
            raw.contains("Updating", ignoreCase = true) ||
            raw.contains("Refreshing", ignoreCase = true) -> softTip(busy = true)
        raw == "No matches for this search" ||
            raw.contains("No matches", ignoreCase = true) ||
            raw.contains("No calls match", ignoreCase = true) -> softTip(searchEmpty = true)
        raw == "No missed calls" || raw.contains("No missed", ignoreCase = true) ->
            softTip(missedEmpty = true)
        raw == "No calls yet" || raw.contains("No calls yet", ignoreCase = true) ->
            softTip(missedEmpty = true, historyEmpty = true)
        raw == "No recent calls" || raw.contains("No recent", ignoreCase = true) ->
            softTip(historyEmpty = true)
        raw == "All / Missed + search filter real history from the server." ||
            raw.contains("real history", ignoreCase = true) -> softTip(idle = true)
        // Known network phrases and unmatched text both end in the error line.
        raw.contains("network", ignoreCase = true) ||
            raw.contains("Unable to resolve", ignoreCase = true) ||
            raw.contains("Failed to connect", ignoreCase = true) ||
            raw.contains("Couldn’t load", ignoreCase = true) ||
            raw.contains("Couldn't load", ignoreCase = true) -> softTip(error = true)
        else -> softTip(error = true)
    }

    fun softPartial(): String = "$PARTIAL · $NO_FAKE"

    /** Humanize a raw history load error; bounded to 160 chars. */
    fun historyHumanize(raw: String?): String {
        // Text is trimmed first, so null and whitespace both return ERROR_HINT, and the
        // 160-character cap applies to the trimmed text.
        val msg = raw?.trim()?.takeIf { it.isNotBlank() } ?: return ERROR_HINT
        return when {
            msg.contains("Secure connection failed", ignoreCase = true) ||
                msg.contains("VPN/network blocked", ignoreCase = true) ||
                msg.contains("turn off VPN", ignoreCase = true) ||
                msg.contains("Private DNS", ignoreCase = true) ||
                (msg.contains("VPN", ignoreCase = true) && msg.contains("secure", ignoreCase = true)) ->
                msg.take(160)
            // A message that mentions network together with VPN, but missed the branch above,
            // skips this branch. It then reaches the 401 check and otherwise passes through
            // truncated.
            msg.contains("Unable to resolve", ignoreCase = true) ||
                msg.contains("Failed to connect", ignoreCase = true) ||
                (msg.contains("network", ignoreCase = true) && !msg.contains("VPN", ignoreCase = true)) ->
                "Network error — couldn’t load history. Tap Retry when online."
            // "HTTP 401 Unauthorized" gives the sign-in line, but only if no earlier branch
            // matched: "Failed to connect (401)" still gets the network message.
            msg.contains("401", ignoreCase = true) || msg.contains("unauth", ignoreCase = true) ->
                "Sign in again to load call history."
            else -> msg.take(160)
        }
    }
}
