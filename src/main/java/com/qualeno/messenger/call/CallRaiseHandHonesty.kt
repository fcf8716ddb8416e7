/*
 * Maps call state to the user-facing raise-hand text: button labels, a raised-hand count line,
 * gate messages for SFU connection states, and longer tips. Every tip is built by softTip, which
 * joins a lead message with disclaimer constants using " · ". softGateTip turns a state string
 * into a tip. softErrorTip turns a message (for example a gate message) back into the matching
 * tip. The object holds no state, so the functions can be called in any order.
 */
package com.qualeno.messenger.call

/** Honest raise-hand copy; peers sync via SFU attr/data only. */
object CallRaiseHandHonesty {
    /**
     * Disclaimer that ends every softTip result except the fallback, which uses softPartial.
     */
    const val PARTIAL = "Raise-hand · LiveKit attr/data · Partial until multi-peer prove"
    const val NO_LIVE = "Not multi-peer LiveKit live-proven — raise-hand best-effort only."
    const val NO_FAKE = "Hand stays down until LiveKit attr/data confirms — no fake raised state."
    const val EMPTY_NONE = "No hands raised yet"
    const val EMPTY_IDLE = "Raise hand signals the host · SFU LiveKit only · best-effort sync."
    const val BUSY = "Hand raise still updating…"
    const val BUSY_LABEL = "Updating…"
    const val LABEL_RAISE = "Raise hand"
    const val LABEL_LOWER = "Lower hand"
    const val LABEL_IDLE = "Hand"
    const val NOT_SFU = "Raise-hand is for group calls only."
    const val NOT_READY = "Group room isn’t ready — raise-hand needs a live SFU."
    const val JOINING = "Still joining the group call…"
    const val RECONNECT = "Reconnect to the group call to raise your hand."
    const val NOT_JOINED = "Join the group call before raising your hand."
    const val FAIL = "Couldn’t update raise-hand — try again when the room is connected."
    const val FAIL_SHORT = "Couldn’t update raise-hand."
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"
    const val LOCAL_SOFT = "Hand signal is best-effort · peers need LiveKit sync"
    const val COUNT_ONE = "1 hand raised"

    /**
     * A zero or negative count shows the empty text, so countLine(-2) gives "No hands raised yet"
     * and countLine(3) gives "3 hands raised".
     */
    fun countLine(count: Int): String = when {
        count <= 0 -> EMPTY_NONE
        count == 1 -> COUNT_ONE
        else -> "$count hands raised"
    }

    /**
     * Key and room states give the not-ready text, joining states give the joining text, and
     * lost-connection states ask for a reconnect. Any state not listed, including an empty string,
     * falls to NOT_JOINED.
     */
    fun gateForSfuState(sfuState: String): String = when (sfuState) {
        "needs_livekit_keys",
        "signaling_only" -> NOT_READY
        "credentials_ready",
        "connecting" -> JOINING
        "reconnecting",
        "disconnected",
        "failed" -> RECONNECT
        else -> NOT_JOINED
    }

    fun controlLabel(
        busy: Boolean,
        connected: Boolean,
        raised: Boolean,
    ): String = when {
        // Busy is checked first, so busy=true with raised=true shows "Updating…". When not
        // connected, the neutral "Hand" label shows whatever raised is.
        busy -> BUSY_LABEL
        !connected -> LABEL_IDLE
        raised -> LABEL_LOWER
        else -> LABEL_RAISE
    }

    /** Soft tip for tap / bar — tone or fail. */
    fun softTip(
        raised: Boolean = false,
        busy: Boolean = false,
        empty: Boolean = false,
        idle: Boolean = false,
        error: Boolean = false,
        notSfu: Boolean = false,
        notReady: Boolean = false,
        joining: Boolean = false,
        reconnect: Boolean = false,
        notJoined: Boolean = false,
    ): String = when {
        // Branches are taken in order, so when several flags are true the earliest wins. For
        // example, busy=true with error=true yields the busy tip. The error branch comes after
        // every gate flag.
        busy -> "$BUSY · $NO_LIVE · $PARTIAL"
        empty -> "$EMPTY_NONE · $NO_FAKE · $NO_LIVE · $PARTIAL"
        idle -> "$EMPTY_IDLE · $NO_FAKE · $NO_LIVE · $PARTIAL"
        notSfu -> "$NOT_SFU · $NO_LIVE · $PARTIAL"
        notReady -> "$NOT_READY · $NO_LIVE · $PARTIAL"
        joining -> "$JOINING · $NO_LIVE · $PARTIAL"
        reconnect -> "$RECONNECT · $NO_LIVE · $PARTIAL"
        notJoined -> "$NOT_JOINED · $NO_LIVE · $PARTIAL"
        error -> "$FAIL · $NO_FAKE · $NO_LIVE · $PARTIAL"
        // Raised is checked last, so any other true flag hides the local-soft text.
        raised -> "$LOCAL_SOFT · $NO_FAKE · $NO_LIVE · $PARTIAL"
        else -> softPartial()
    }

    /**
     * Classifies a message by exact match with a constant or by a case-insensitive fragment.
     * Checks run top to bottom and the first hit wins. Null and unrecognised text both give the
     * error tip.
     */
    fun softErrorTip(raw: String?): String {
        if (raw == null) return softTip(error = true)
        if (raw == BUSY || raw.contains("still updating", ignoreCase = true)) return softTip(busy = true)
        if (raw == EMPTY_NONE || raw.contains("No hands raised", ignoreCase = true)) {
            return softTip(empty = true)
        }
        if (raw == NOT_SFU || raw.contains("group calls only", ignoreCase = true)) {
            return softTip(notSfu = true)
        }
        // Checks both the straight and the typographic apostrophe, so "Group room isn't ready"
        // typed with a plain quote still maps to notReady.
        if (raw == NOT_READY || raw.contains("isn't ready", ignoreCase = true) ||
            raw.contains("isn’t ready", ignoreCase = true)
        ) {
            return softTip(notReady = true)
        }
        if (raw == JOINING || raw.contains("Still joining", ignoreCase = true)) {
            return softTip(joining = true)
        }
        if (raw == RECONNECT || raw.contains("Reconnect to the group", ignoreCase = true)) {
            return softTip(reconnect = true)
        }
        if (raw == NOT_JOINED || raw.contains("Join the group call", ignoreCase = true)) {
            return softTip(notJoined = true)
        }
        // The full EMPTY_IDLE text is matched only as a contained substring, and the shorter
        // "signals the host" fragment also matches.
        if (raw.contains(EMPTY_IDLE, ignoreCase = true) ||
            raw.contains("signals the host", ignoreCase = true)
        ) {
            return softTip(idle = true)
        }
        if (raw == FAIL || raw == FAIL_SHORT || raw.contains("Couldn’t update", ignoreCase = true) ||
            raw.contains("Couldn't update", ignoreCase = true)
        ) {
            return softTip(error = true)
        }
        // Any text that reached here matched no earlier check.
        return softTip(error = true)
    }

    /**
     * Same three pieces as the softTip tails, but PARTIAL comes first here.
     */
    fun softPartial(): String = buildString {
        append(PARTIAL)
        append(" · ")
        append(NO_FAKE)
        append(" · ")
        append(NO_LIVE)
    }

    /**
     * Uses the same state grouping as gateForSfuState but returns the full tip with disclaimers
     * instead of the bare gate message.
     */
    fun softGateTip(sfuState: String): String = when (sfuState) {
        "needs_livekit_keys",
        "signaling_only" -> softTip(notReady = true)
        "credentials_ready",
        "connecting" -> softTip(joining = true)
        "reconnecting",
        "disconnected",
        "failed" -> softTip(reconnect = true)
        else -> softTip(notJoined = true)
    }
}
