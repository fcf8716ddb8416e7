/*
 * Holds the fixed text for the optional in-call stats HUD and picks which text to show. softTip
 * maps state flags to one tip, and the first true flag wins. softErrorTip turns a free-form hint
 * back into one of those flags by substring matching, then calls softTip. overlayEmptyLines turns
 * a CallQualitySnapshot into display lines and adds a footerFor caveat unless one is already
 * there. No state is kept, so every function's result depends only on its arguments.
 */
package com.qualeno.messenger.call

/**
 * Minimal honesty copy for optional local call-stats HUD.
 * Presentation-only — does not change stats sampling or QoS claims.
 */
internal object CallStatsHonesty {
    /**
     * Every softTip branch ends with this segment, and softPartial starts with it, so the partial
     * caveat appears in every tip.
     */
    const val PARTIAL = "Call stats HUD · Partial until live OEM / SFU field prove"
    const val EMPTY = "No stats yet — wait ~2s for first sample"
    const val EMPTY_IDLE = "Optional Stats HUD · diagnostic only · not lab QoS / MOS."
    const val ERROR = "Stats error — retry toggle or wait for media"
    const val COLLECTING = "Collecting stats…"
    const val P2P_PARTIAL = "P2P stats are best-effort · first bitrate needs a second poll"
    const val SFU_LIMITED = "SFU HUD is quality + room state · bitrate/RTT often missing (Partial)"
    /**
     * footerFor adds this to every branch, and softPartial includes it as well.
     */
    const val NO_LIVE = "Not live-proven QoS — soft RTC/SFU samples only."
    const val UNAVAILABLE = "Stats unavailable on this stack (OEM / SFU)"
    const val SOFT_DIAG = "Diagnostic only · not lab QoS / MOS"
    const val BUSY = "Still collecting…"
    const val EMPTY_SESSION = "No media session yet — stats wait for Connected"
    const val NOT_JOINED = "Join the call before opening Stats"
    const val PIP = "Exit PiP before viewing Stats"
    const val MINI = "Expand the call before viewing Stats"
    const val HOLD = "Resume the call before viewing Stats"
    const val LABEL_STATS = "Stats"
    const val LABEL_STATS_ON = "Stats on"
    const val LABEL_STATS_BUSY = "Stats…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"
    const val CLEARED = "Stats off"

    /**
     * The source is lowercased first, so "SFU" and "sfu" both pick the SFU footer. A null source,
     * or any value other than sfu or p2p, gets the generic diagnostic footer.
     */
    fun footerFor(source: String?): String = when (source?.lowercase()) {
        "sfu" -> "$SFU_LIMITED · $NO_LIVE"
        "p2p" -> "$P2P_PARTIAL · $NO_LIVE"
        else -> "$SOFT_DIAG · $NO_LIVE"
    }

    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        collecting: Boolean = false,
        error: Boolean = false,
        unavailable: Boolean = false,
        notJoined: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        hold: Boolean = false,
        emptySession: Boolean = false,
        sfu: Boolean = false,
        p2p: Boolean = false,
        cleared: Boolean = false
    ): String = when {
        // Branch order sets precedence. With busy=true and error=true the busy tip is returned.
        // Blocking states (not joined, PiP, mini, hold) outrank empty. Idle is checked last before
        // the default.
        busy -> "$BUSY · $PARTIAL"
        collecting -> "$COLLECTING · $PARTIAL"
        error -> "$ERROR · $NO_LIVE · $PARTIAL"
        unavailable -> "$UNAVAILABLE · $PARTIAL"
        notJoined -> "$NOT_JOINED · $PARTIAL"
        pip -> "$PIP · $PARTIAL"
        mini -> "$MINI · $PARTIAL"
        hold -> "$HOLD · $PARTIAL"
        emptySession -> "$EMPTY_SESSION · $PARTIAL"
        empty -> "$EMPTY · $PARTIAL"
        sfu -> "$SFU_LIMITED · $NO_LIVE · $PARTIAL"
        p2p -> "$P2P_PARTIAL · $NO_LIVE · $PARTIAL"
        cleared -> "$CLEARED · $PARTIAL"
        idle -> "$EMPTY_IDLE · $NO_LIVE · $PARTIAL"
        else -> softPartial()
    }

    /**
     * Checks run top to bottom, so a hint containing both "Still collecting" and "Stats error"
     * maps to busy. A null hint, or one that matches nothing, is treated as an error.
     */
    fun softErrorTip(raw: String?): String = when {
        raw == null -> softTip(error = true)
        raw.contains("Still collecting", ignoreCase = true) -> softTip(busy = true)
        raw.contains("Collecting stats", ignoreCase = true) -> softTip(collecting = true)
        raw.contains("No stats yet", ignoreCase = true) -> softTip(empty = true)
        raw.contains("No media session", ignoreCase = true) -> softTip(emptySession = true)
        // This broad match comes before the error check, so any hint that mentions "unavailable"
        // gets the unavailable tip, even if it also says "Stats error".
        raw.contains("unavailable", ignoreCase = true) -> softTip(unavailable = true)
        raw.contains("Stats error", ignoreCase = true) ||
            raw.contains("stats-error", ignoreCase = true) -> softTip(error = true)
        raw.contains("Join the call before opening", ignoreCase = true) ->
            softTip(notJoined = true)
        raw.contains("Exit PiP", ignoreCase = true) -> softTip(pip = true)
        raw.contains("Expand the call before viewing", ignoreCase = true) ->
            softTip(mini = true)
        raw.contains("Resume the call before viewing", ignoreCase = true) ->
            softTip(hold = true)
        raw.contains("SFU HUD", ignoreCase = true) -> softTip(sfu = true)
        raw.contains("P2P stats", ignoreCase = true) -> softTip(p2p = true)
        raw.contains("Stats off", ignoreCase = true) -> softTip(cleared = true)
        // The full idle text is matched, or just its "Optional Stats" prefix. Both checks come
        // after the "Stats off" match, so the cleared tip wins when a hint contains both.
        raw.contains(EMPTY_IDLE, ignoreCase = true) ||
            raw.contains("Optional Stats", ignoreCase = true) -> softTip(idle = true)
        else -> softTip(error = true)
    }

    /**
     * A null snapshot means no sample has arrived yet, so the overlay shows the collecting message
     * plus the default caveat.
     */
    fun overlayEmptyLines(snap: CallQualitySnapshot?): List<String> = when {
        snap == null -> listOf(COLLECTING, softPartial())
        // An iceOrConn of "stats-error" or "idle" (case-insensitive) replaces the snapshot's own
        // lines with a fixed message, the source and the default caveat.
        snap.iceOrConn.equals("stats-error", ignoreCase = true) ->
            listOf(ERROR, "src · ${snap.source}", softPartial())
        snap.iceOrConn.equals("idle", ignoreCase = true) ->
            listOf(EMPTY, "src · ${snap.source}", softPartial())
        else -> {
            val base = snap.lines().toMutableList()
            val footer = footerFor(snap.source)
            // If any line already mentions "Partial" or "lab QoS", the footer is skipped so the
            // disclaimer isn't repeated. An SFU footer itself contains "(Partial)".
            val hasPartial = base.any { it.contains("Partial", ignoreCase = true) || it.contains("lab QoS", ignoreCase = true) }
            if (!hasPartial) base.add(footer)
            base
        }
    }

    /** Whether the raw stats hint describes a pending, blocked or failed state. */
    fun statsHonestyNeedsAction(raw: String?): Boolean =
        !raw.isNullOrBlank() &&
            raw != CLEARED &&
            !raw.contains("Stats off", ignoreCase = true) &&
            (raw.contains(BUSY, ignoreCase = true) ||
                raw.contains(COLLECTING, ignoreCase = true) ||
                raw.contains(ERROR, ignoreCase = true) ||
                raw.contains(UNAVAILABLE, ignoreCase = true) ||
                raw.contains(EMPTY, ignoreCase = true) ||
                raw.contains(EMPTY_SESSION, ignoreCase = true) ||
                raw.contains(NOT_JOINED, ignoreCase = true) ||
                raw.contains(PIP, ignoreCase = true) ||
                raw.contains(MINI, ignoreCase = true) ||
                raw.contains(HOLD, ignoreCase = true) ||
                raw.contains("stats-error", ignoreCase = true) ||
                raw.contains("Stats error", ignoreCase = true))

    /** Short label for the in-call stats control. */
    fun controlLabel(busy: Boolean, showStats: Boolean): String = when {
        // busy is checked before showStats, so the busy label wins while a toggle is in progress.
        busy -> LABEL_STATS_BUSY
        showStats -> LABEL_STATS_ON
        else -> LABEL_STATS
    }

    /** Default partial-stats footer. */
    fun softPartial(): String = "$PARTIAL · $NO_LIVE · $SOFT_DIAG"
}
