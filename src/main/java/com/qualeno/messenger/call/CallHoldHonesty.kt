/*
 * Supplies the button labels and support-strip text for the in-call Hold / Resume control.
 * controlLabel turns the busy and onHold pair into button text. softTip ranks its state flags into
 * one strip joined with " · ", and every result it returns ends with PARTIAL. softErrorTip
 * recognises a raw on-screen message and replays it as the matching softTip flag, so both paths
 * share one ranking.
 */
package com.qualeno.messenger.call

/**
 * Honesty copy for in-call Hold / Resume — local client only.
 * Remote mute is best-effort (OEM / LiveKit); Partial until live prove.
 */
object CallHoldHonesty {

    const val LABEL_HOLD = "Hold"
    const val LABEL_RESUME = "Resume"
    const val HOLDING = "Holding…"
    const val RESUMING = "Resuming…"
    const val ON_HOLD = "On hold · tap Resume"
    const val HELD_SOFT = "You’re on hold · mic/camera paused · remotes muted here"
    const val RESUMED = "Resumed · mic/camera restored here · not GSM / not CallService-signaled"
    const val BUSY = "Still switching Hold…"
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val NOT_JOINED = "Join the call before Hold."
    const val PIP = "Exit PiP before Hold / Resume."
    const val MINI = "Expand the call before Hold / Resume."
    const val NO_LIVE = "Not OEM / LiveKit live-proven — remote mute best-effort only."
    const val PARTIAL = "Remote mute is best-effort (OEM / LiveKit) · Partial until live prove · not WhatsApp / WA call parity"
    const val NOT_GSM = "Not cellular call-waiting · no second line / system multi-call"
    const val FAILED = "Hold failed — try again (OEM / LiveKit may block)."
    const val NO_SFU = "Group room isn’t ready — wait until connected, then Hold."
    const val EMPTY_SESSION = "Media isn’t ready — wait until Connected, then Hold."
    const val LOCAL_ONLY = "Hold is local on this device — peer isn’t told via CallService (they hear silence)."
    const val EMPTY = "Hold pauses mic/camera here · peer isn’t told via CallService."
    const val EMPTY_IDLE = "Hold is local on this device · not GSM call-waiting · not CallService-signaled."
    const val SHARE = "Screen share stays on · Hold mutes mic + remote playback (camera left alone)."

    /**
     * Busy while already on hold means a resume is in flight, so busy+onHold shows "Resuming…" and
     * busy alone shows "Holding…".
     */
    fun controlLabel(busy: Boolean, onHold: Boolean): String = when {
        busy && onHold -> RESUMING
        busy -> HOLDING
        onHold -> LABEL_RESUME
        else -> LABEL_HOLD
    }

    fun statusLine(): String = "$ON_HOLD · $NOT_GSM"

    /**
     * Primary in-call support strip for Hold UX.
     * Priority: holding/resuming busy → resumed → busy → error → specific prereq → idle/empty → on-hold → local-only.
     */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        holdingBusy: Boolean = false,
        resumingBusy: Boolean = false,
        resumed: Boolean = false,
        error: Boolean = false,
        notJoined: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        emptySession: Boolean = false,
        noSfu: Boolean = false,
        holding: Boolean = false,
        screenSharing: Boolean = false,
    ): String {
        // The first true flag wins, so holdingBusy hides error or notJoined. The prerequisite
        // flags are checked in a fixed order: joined, PiP, mini, media, group room.
        val base = when {
            holdingBusy -> "$HOLDING · $PARTIAL"
            resumingBusy -> "$RESUMING · $PARTIAL"
            resumed -> "$RESUMED · $NO_LIVE · $PARTIAL"
            busy -> "$BUSY · $PARTIAL"
            error -> "$FAILED · $NO_LIVE · $PARTIAL"
            notJoined -> "$NOT_JOINED · $PARTIAL"
            pip -> "$PIP · $PARTIAL"
            mini -> "$MINI · $PARTIAL"
            emptySession -> "$EMPTY_SESSION · $PARTIAL"
            noSfu -> "$NO_SFU · $PARTIAL"
            // idle and empty produce the same line.
            idle || empty -> "$EMPTY_IDLE · $NO_LIVE · $PARTIAL"
            // Only this branch reads screenSharing. When it is set, SHARE goes after NOT_GSM and
            // before NO_LIVE. Without holding=true, or with any earlier flag set, the flag has no
            // effect.
            holding -> buildString {
                append(HELD_SOFT)
                append(" · ")
                append(LOCAL_ONLY)
                append(" · ")
                append(NOT_GSM)
                if (screenSharing) append(" · $SHARE")
                append(" · ")
                append(NO_LIVE)
                append(" · ")
                append(PARTIAL)
            }
            else -> "$LOCAL_ONLY · $NOT_GSM · $NO_LIVE · $PARTIAL"
        }
        return base
    }

    /** Map on-screen Hold error to a calm, specific support line. */
    fun softErrorTip(raw: String?): String = when {
        raw.isNullOrBlank() -> softTip(error = true)
        // Branch order matters because later tests are loose substrings. For example, RESUMED
        // contains "not GSM" and would land in the idle branch if the "mic/camera restored" test
        // came after it.
        raw == BUSY || raw.contains("switching Hold", ignoreCase = true) -> softTip(busy = true)
        // Both the ellipsis character and three dots are accepted, ignoring case.
        raw == HOLDING || raw.contains("Holding…", ignoreCase = true) ||
            raw.contains("Holding...", ignoreCase = true) ->
            softTip(holdingBusy = true)
        raw == RESUMING || raw.contains("Resuming", ignoreCase = true) -> softTip(resumingBusy = true)
        raw == RESUMED || raw.contains("mic/camera restored", ignoreCase = true) -> softTip(resumed = true)
        raw == NOT_JOINED || raw.contains("Join the call", ignoreCase = true) -> softTip(notJoined = true)
        raw == PIP || raw.contains("Exit PiP", ignoreCase = true) -> softTip(pip = true)
        raw == MINI || raw.contains("Expand the call", ignoreCase = true) -> softTip(mini = true)
        // Curly and straight apostrophes both match. "Media" must also appear, so "Group room
        // isn’t ready" goes to the group-room branch instead.
        raw == EMPTY_SESSION ||
            (raw.contains("isn’t ready", ignoreCase = true) && raw.contains("Media", ignoreCase = true)) ||
            (raw.contains("isn't ready", ignoreCase = true) && raw.contains("Media", ignoreCase = true)) ->
            softTip(emptySession = true)
        raw == NO_SFU || raw.contains("Group room", ignoreCase = true) -> softTip(noSfu = true)
        // Matches messages containing the idle or empty copy, plus the loose "not GSM" and "not
        // CallService" phrases.
        raw.contains(EMPTY_IDLE, ignoreCase = true) || raw.contains(EMPTY, ignoreCase = true) ||
            raw.contains("not GSM", ignoreCase = true) ||
            raw.contains("not CallService", ignoreCase = true) -> softTip(idle = true)
        // "on hold", ignoring case, also catches ON_HOLD ("On hold · tap Resume"), which maps to
        // the held strip.
        raw.contains(HELD_SOFT, ignoreCase = true) || raw.contains("on hold", ignoreCase = true) ->
            softTip(holding = true)
        // From here on, every path, including unknown text, gives the error strip; the explicit
        // tests only list the expected failure wording.
        raw == FAILED || raw.contains("Hold failed", ignoreCase = true) -> softTip(error = true)
        raw.contains("OEM", ignoreCase = true) || raw.contains("LiveKit may block", ignoreCase = true) ->
            softTip(error = true)
        else -> softTip(error = true)
    }

    /**
     * A caveat-only line with no state head: PARTIAL, then NOT_GSM, then NO_LIVE.
     */
    fun softPartial(): String = "$PARTIAL · $NOT_GSM · $NO_LIVE"
}
