/*
 * Holds the text shown when a call host removes a participant, and turns call flags or raw error
 * text into one tip to display. softTip picks one message from boolean flags. humanize turns raw
 * server or network errors into short messages. softErrorTip maps any raw string, including this
 * object's own messages and humanize's outputs, back onto a softTip flag. kickHonestyFailed runs
 * softErrorTip and looks for known failure or blocking text in the result. Nothing here keeps
 * state, so calls may come in any order.
 */
package com.qualeno.messenger.call

/**
 * Honest copy for host **Remove from call** via LiveKit room kick (best-effort).
 * Kick is **not** a permanent group ban — they may rejoin if still invited.
 */
object CallKickHonesty {

    /**
     * softErrorTip matches this exactly, and kickHonestyFailed searches for its literal text, so
     * rewording it means editing that literal too.
     */
    const val BUSY: String = "Still removing from call…"
    const val EMPTY_IDLE: String = "Host can Remove from call · LiveKit best-effort · kick ≠ ban."

    const val EMPTY_REMOTES: String = "No other participants to remove yet."

    /**
     * softErrorTip and kickHonestyFailed test raw text for this phrase case-insensitively, so any
     * string containing it is read as a success.
     */
    const val REMOVED: String = "Removed from call"
    const val MENU_LABEL: String = "Remove from call"

    const val PARTIAL: String = "Host remove is best-effort (LiveKit) · Partial until multi-peer live prove"

    const val NO_BAN: String = "Kick ≠ ban — call remove only; not a permanent group ban."

    const val KICK_NE_BAN: String = "Removes from this call only — not a group ban. They may rejoin if still invited."

    const val CONFIRM_TITLE: String = "Remove from call?"

    fun confirmBody(displayName: String): String =
        "Remove $displayName from this group call? $KICK_NE_BAN"

    const val CONFIRM_ACTION: String = "Remove"

    const val RETRY_BUSY: String = "Retrying…"

    const val LABEL_RETRY: String = "Retry"

    /**
     * humanize also returns this for 403, forbidden, not-host and moderate errors, and
     * softErrorTip maps it back to the notHost tip.
     */
    const val NOT_HOST: String = "Only the call host (starter) can remove people — not every group admin."
    const val NOT_SFU: String = "Remove-from-call is for group SFU calls only."
    const val SELF: String = "You can’t remove yourself — use End."
    const val NOT_CONNECTED: String = "Join the group call before removing someone."
    const val EMPTY_CALL: String = "Call isn’t ready — wait until the group room connects."
    const val EMPTY_TARGET: String = "No participant selected to remove."
    const val FAILED: String = "Couldn’t remove from call — try again"
    const val REMOVING: String = "Removing…"

    /** Shown to the participant the host removed. */
    const val YOU_WERE_REMOVED: String =
        "You were removed from this group call by the host. Kick ≠ ban — you may rejoin if still invited."

    const val LABEL_DISMISS: String = "Dismiss"

    /**
     * Only the first true flag in the order below is used, so flags may be passed together:
     * softTip(error = true, busy = true) returns the busy tip, and idle ranks below error. With no
     * flag set it falls back to softPartial.
     */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        notHost: Boolean = false,
        notSfu: Boolean = false,
        self: Boolean = false,
        notConnected: Boolean = false,
        emptyCall: Boolean = false,
        emptyTarget: Boolean = false,
        removed: Boolean = false,
        youWereRemoved: Boolean = false,
    ): String = when {
        youWereRemoved ->
            "$YOU_WERE_REMOVED · SFU: self-host LiveKit — not *.livekit.cloud · Meta Cloud: not connected."
        busy -> "$BUSY · $PARTIAL"
        empty -> "$EMPTY_REMOTES · $NO_BAN · $PARTIAL"
        emptyCall -> "$EMPTY_CALL · $PARTIAL"
        emptyTarget -> "$EMPTY_TARGET · $PARTIAL"
        notHost -> "$NOT_HOST · $PARTIAL"
        notSfu -> "$NOT_SFU · $PARTIAL"
        self -> "$SELF · $PARTIAL"
        notConnected -> "$NOT_CONNECTED · $PARTIAL"
        removed -> "$REMOVED · $KICK_NE_BAN · $PARTIAL"
        error -> "$FAILED · $NO_BAN · $PARTIAL"
        idle -> "$EMPTY_IDLE · $NO_BAN · $PARTIAL"
        else -> softPartial()
    }

    /** Default tip when no state flag is set. */
    fun softPartial(): String = "$PARTIAL · $NO_BAN"

    /**
     * Trims the input and checks keyword groups in order, ignoring case, and the first group that
     * matches decides the message. For example, "LiveKit 404 not found" hits the 404 group before
     * the LiveKit group and yields the already-left message. Text that matches no group is
     * returned trimmed and cut to 160 characters.
     */
    fun humanize(raw: String?): String {
        val s = raw?.trim()
        return when {
            // Null, empty or whitespace-only input gives the generic failure message.
            s.isNullOrBlank() -> FAILED
            s.contains("403", ignoreCase = true) ||
                s.contains("forbidden", ignoreCase = true) ||
                s.contains("not host", ignoreCase = true) ||
                s.contains("moderate", ignoreCase = true) ->
                NOT_HOST
            s.contains("404", ignoreCase = true) ||
                s.contains("not found", ignoreCase = true) ->
                "Participant already left or not in this room."
            s.contains("LiveKit", ignoreCase = true) ||
                s.contains("RoomService", ignoreCase = true) ||
                s.contains("mediasoup", ignoreCase = true) ->
                "Server couldn’t remove via LiveKit — $PARTIAL"
            s.contains("network", ignoreCase = true) ||
                s.contains("Unable to resolve", ignoreCase = true) ||
                s.contains("Failed to connect", ignoreCase = true) ->
                "Network error — check connection, then try Remove again."
            else -> s.take(160)
        }
    }

    /**
     * Maps a raw error/status string to a short honest tip.
     */
    fun softErrorTip(raw: String?): String = when {
        // Branches are checked in order, so exact matches on this object's constants come before
        // the broader substring tests, and text that matches nothing still ends in the error tip.
        raw == null -> softTip(error = true)
        raw == BUSY || raw == REMOVING -> softTip(busy = true)
        raw.contains("Still removing", ignoreCase = true) ||
            raw.contains("Removing…", ignoreCase = true) ||
            raw.contains("Removing...", ignoreCase = true) -> softTip(busy = true)
        raw == EMPTY_REMOTES ||
            raw.contains("No other participants", ignoreCase = true) ->
            softTip(empty = true)
        raw == EMPTY_CALL ||
            raw.contains("isn’t ready", ignoreCase = true) ||
            raw.contains("isn't ready", ignoreCase = true) ->
            softTip(emptyCall = true)
        raw == EMPTY_TARGET ||
            raw.contains("No participant selected", ignoreCase = true) ->
            softTip(emptyTarget = true)
        raw == NOT_HOST ||
            raw.contains("Only the call host", ignoreCase = true) ||
            raw.contains("not host", ignoreCase = true) ->
            softTip(notHost = true)
        raw == NOT_SFU || raw.contains("group SFU", ignoreCase = true) ->
            softTip(notSfu = true)
        raw == SELF || raw.contains("remove yourself", ignoreCase = true) ->
            softTip(self = true)
        raw == NOT_CONNECTED || raw.contains("Join the group call", ignoreCase = true) ->
            softTip(notConnected = true)
        // This is checked after the guard messages, so a string holding both a guard reason and
        // this phrase is classed by the guard.
        raw.contains("Removed from call", ignoreCase = true) ->
            softTip(removed = true)
        // KICK_NE_BAN and the default softPartial text are read as the idle state, not as an
        // error.
        raw.contains("Host can Remove from call · LiveKit best-effort · kick ≠ ban.", ignoreCase = true) ||
            raw.contains("Host can Remove", ignoreCase = true) ||
            raw == KICK_NE_BAN ||
            raw == softPartial() ->
            softTip(idle = true)
        raw == FAILED || raw.contains("Couldn’t remove", ignoreCase = true) ||
            raw.contains("Couldn't remove", ignoreCase = true) ||
            raw.contains("Could not remove", ignoreCase = true) ||
            raw.contains("Network error", ignoreCase = true) ||
            raw.contains("Server couldn’t remove", ignoreCase = true) ||
            raw.contains("Server couldn't remove", ignoreCase = true) ||
            raw.contains("already left", ignoreCase = true) ->
            softTip(error = true)
        else -> softTip(error = true)
    }

    /**
     * Null or blank input, and any text containing the removed phrase, is not a failure. The
     * listed strings repeat BUSY, FAILED, the guard messages and EMPTY_REMOTES word for word, so a
     * busy tip also counts as failed. For example, "Forbidden" matches no softErrorTip branch,
     * gets the error tip containing FAILED, and returns true, while "Host can Remove" gets the
     * idle tip and returns false.
     */
    fun kickHonestyFailed(raw: String?): Boolean {
        if (raw.isNullOrBlank()) return false
        if (raw.contains("Removed from call", ignoreCase = true)) return false
        val tip = softErrorTip(raw)
        return tip != softTip(idle = true) &&
            tip != softPartial() &&
            (
                tip.contains("Still removing from call…") ||
                    tip.contains("Couldn’t remove from call — try again") ||
                    tip.contains("Only the call host (starter) can remove people — not every group admin.") ||
                    tip.contains("Remove-from-call is for group SFU calls only.") ||
                    tip.contains("You can’t remove yourself — use End.") ||
                    tip.contains("Join the group call before removing someone.") ||
                    tip.contains("Call isn’t ready — wait until the group room connects.") ||
                    tip.contains("No participant selected to remove.") ||
                    tip.contains("No other participants to remove yet.")
                )
    }
}
