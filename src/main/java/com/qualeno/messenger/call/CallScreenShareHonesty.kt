/*
 * Holds the fixed user-facing strings for in-call screen sharing and picks among them. humanize
 * turns raw failure or exception text into one of these strings by keyword. softErrorTip maps such
 * a string back to a state flag and passes that flag to softTip, which builds the footer tip for
 * the state with a Partial suffix. controlLabel gives the share button text from the busy and
 * sharing flags. The object keeps no state, so its methods can be called in any order.
 */
package com.qualeno.messenger.call

/**
 * In-call screen share copy (MediaProjection + setScreenShareEnabled).
 */
object CallScreenShareHonesty {
    const val LABEL_SHARE = "Share screen"
    const val LABEL_STOP = "Stop share"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val STARTING = "Starting share…"
    const val STOPPING = "Stopping share…"
    const val RETRY_BUSY = "Retrying…"
    const val BUSY = "Still starting screen share…"
    const val BUSY_STOP = "Still stopping share…"
    const val NOT_JOINED = "Join the call before sharing your screen."
    const val NOT_CONNECTED_1_1 = "Screen share is available after the call connects."
    const val NOT_CONNECTED_SFU = "Join the group call (connected) before sharing your screen."
    const val HOLD = "Resume the call before sharing your screen."
    const val PIP = "Exit PiP before Share screen."
    const val MINI = "Expand the call before Share screen."
    const val DENIED = "Screen share wasn’t allowed. Android needs MediaProjection permission to share your display."
    const val CANCELLED = "Screen share cancelled — tap Share screen again when ready."
    const val WAITING_CONSENT = "Waiting for Android share permission…"
    const val EMPTY = "Tap Share screen to share your display (video only)."
    const val EMPTY_SESSION = "Wait until the call is connected, then tap Share screen."
    const val EMPTY_SFU = "Group call not ready for screen share."
    const val START_FAILED = "Couldn’t start screen share on this device. Try again or restart the call."
    const val FGS_PROMOTE_FAILED =
        "Couldn’t prepare screen share (Android foreground service). Allow notifications, then Retry."
    const val NO_AUDIO = "Shares display video only — device/system audio is not captured."
    const val OEM_PARTIAL = "MediaProjection / FGS limits vary by OEM · Partial until live prove"
    const val SFU_PARTIAL = "SFU share uses LiveKit setScreenShareEnabled · Partial until multi-peer prove"
    const val PARTIAL = "Share screen · Partial until OEM / SFU live prove"
    const val NO_CAMERA = "Camera stays off while sharing · stop share to use Flip / Torch."
    const val SHARING_SOFT = "Sharing your screen · peers see your display"

    /**
     * Returns the generic Partial line alone, with no state message before it.
     */
    fun softPartial(): String = PARTIAL

    /**
     * Flags are checked in the order of the branches below and the first true one wins, so passing
     * several is allowed: busy = true with error = true yields "Still starting screen share… ·
     * Share screen · Partial until OEM / SFU live prove". isSfu changes the result only for
     * notConnected, sharing and the case with no flag set.
     */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        busyStop: Boolean = false,
        error: Boolean = false,
        cancelled: Boolean = false,
        denied: Boolean = false,
        waitingConsent: Boolean = false,
        hold: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        notConnected: Boolean = false,
        isSfu: Boolean = false,
        sharing: Boolean = false,
    ): String = when {
        busyStop -> "$BUSY_STOP · $PARTIAL"
        busy -> "$BUSY · $PARTIAL"
        waitingConsent -> "$WAITING_CONSENT · $PARTIAL"
        idle -> "$EMPTY · $PARTIAL"
        empty -> "$EMPTY_SESSION · $PARTIAL"
        cancelled -> "$CANCELLED · $PARTIAL"
        denied -> "$DENIED · $PARTIAL"
        hold -> "$HOLD · $PARTIAL"
        pip -> "$PIP · $PARTIAL"
        mini -> "$MINI · $PARTIAL"
        notConnected -> {
            val hint = if (isSfu) NOT_CONNECTED_SFU else NOT_CONNECTED_1_1
            "$hint · $PARTIAL"
        }
        error -> "$START_FAILED · $PARTIAL"
        // Only the sharing case and the no-flag case swap the generic Partial suffix for the SFU
        // or OEM one, chosen by isSfu. With no flag set, the tip is the video-only, no-audio note.
        sharing -> "$SHARING_SOFT · ${if (isSfu) SFU_PARTIAL else OEM_PARTIAL}"
        else -> "$NO_AUDIO · ${if (isSfu) SFU_PARTIAL else OEM_PARTIAL}"
    }

    /**
     * Recognises a message by exact match with the constants here or by a key phrase, so fixed
     * copy and looser wording can both be mapped. A null or unmatched message ends in the error
     * tip, because every contains check on null compares unequal to true.
     */
    fun softErrorTip(raw: String?): String = when {
        raw == BUSY || raw?.contains("starting screen", ignoreCase = true) == true ->
            softTip(busy = true)
        raw == STOPPING || raw?.contains("stopping share", ignoreCase = true) == true ->
            softTip(busyStop = true)
        // DENIED itself contains the word permission, so any string holding the full DENIED text
        // is excluded here and reaches the denied branch further down.
        raw == WAITING_CONSENT || (raw?.contains(DENIED, ignoreCase = true) != true && raw?.contains("permission", ignoreCase = true) == true) ->
            softTip(waitingConsent = true)
        // CANCELLED and EMPTY_SESSION both contain "tap Share screen", which matches the phrase
        // below when case is ignored. Both are excluded here so they reach their own branches, and
        // only the EMPTY idle hint lands in this one.
        raw == EMPTY || (raw?.contains(CANCELLED, ignoreCase = true) != true && raw?.contains(EMPTY_SESSION, ignoreCase = true) != true &&
            raw?.contains("Tap Share screen", ignoreCase = true) == true) ->
            softTip(idle = true)
        raw == EMPTY_SESSION || raw?.contains("Wait until the call", ignoreCase = true) == true ->
            softTip(empty = true)
        raw == EMPTY_SFU || raw?.contains("Group call not ready", ignoreCase = true) == true ->
            softTip(notConnected = true, isSfu = true)
        // The not-connected, not-joined and gate messages from here down to MINI match only by
        // exact equality, so reworded text for them falls to the later keyword branches or the
        // error tip.
        raw == NOT_CONNECTED_SFU ->
            softTip(notConnected = true, isSfu = true)
        raw == NOT_CONNECTED_1_1 || raw == NOT_JOINED ->
            softTip(notConnected = true, isSfu = false)
        raw == HOLD ->
            softTip(hold = true)
        raw == PIP ->
            softTip(pip = true)
        raw == MINI ->
            softTip(mini = true)
        raw == CANCELLED || raw?.contains("cancelled", ignoreCase = true) == true ||
            raw?.contains("canceled", ignoreCase = true) == true ->
            softTip(cancelled = true)
        raw == DENIED || raw?.contains("wasn’t allowed", ignoreCase = true) == true ||
            raw?.contains("wasn't allowed", ignoreCase = true) == true ||
            raw?.contains("MediaProjection", ignoreCase = true) == true ->
            softTip(denied = true)
        raw == START_FAILED || raw?.contains("Couldn’t start", ignoreCase = true) == true ||
            raw?.contains("Couldn't start", ignoreCase = true) == true ->
            softTip(error = true)
        else -> softTip(error = true)
    }

    /**
     * Trims the input and treats null as empty, then checks keyword groups in order, so a message
     * that matches several takes the first group: "SecurityException from MediaProjection" gives
     * DENIED, not FGS_PROMOTE_FAILED.
     */
    fun humanize(raw: String?): String {
        val msg = raw?.trim().orEmpty()
        return when {
            msg.contains("denied", ignoreCase = true) ||
                msg.contains("not allowed", ignoreCase = true) ||
                msg.contains("SecurityException", ignoreCase = true) -> DENIED
            msg.contains("cancelled", ignoreCase = true) ||
                msg.contains("canceled", ignoreCase = true) -> CANCELLED
            msg.contains("not ready", ignoreCase = true) ||
                msg.contains("isn’t ready", ignoreCase = true) ||
                msg.contains("isn't ready", ignoreCase = true) ||
                msg.contains("PeerConnection", ignoreCase = true) -> EMPTY_SESSION
            // Group call and LiveKit messages pass through in their own words, cut to 160
            // characters, rather than being replaced with fixed copy.
            msg.contains("Group call", ignoreCase = true) ||
                msg.contains("LiveKit", ignoreCase = true) ->
                msg.take(160).ifBlank { EMPTY_SFU }
            msg.contains("NullPointer", ignoreCase = true) ||
                msg.contains("IllegalState", ignoreCase = true) -> START_FAILED
            msg.contains("FGS", ignoreCase = true) ||
                msg.contains("foreground", ignoreCase = true) ||
                msg.contains("mediaProjection", ignoreCase = true) -> FGS_PROMOTE_FAILED
            // Any other non-blank text is shown cut to 160 characters; blank or null input gives
            // START_FAILED.
            msg.isNotBlank() -> msg.take(160)
            else -> START_FAILED
        }
    }

    /**
     * busy wins over sharing: while busy, the label names the action in progress, "Stop…" when a
     * share is live and "Share…" otherwise.
     */
    fun controlLabel(busy: Boolean, sharing: Boolean): String = when {
        busy && sharing -> "Stop…"
        busy -> "Share…"
        sharing -> LABEL_STOP
        else -> LABEL_SHARE
    }
}
