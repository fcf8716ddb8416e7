package com.qualeno.messenger.call

/**
 * Call-quality badge honesty texts.
 *
 * - Badge text is a label only — no HD / “proven weak-net” implication.
 * - Meter remains **soft estimate** only.
 * - **PARTIAL** — never claims live weak/strong-net proof.
 */
object CallQualityBadgeHonesty {
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /** Short chip label for the badge. */
    fun chipLabel(badge: CallNetworkQualityBadge): String = when (badge) {
        CallNetworkQualityBadge.GOOD -> "Network · Good"
        CallNetworkQualityBadge.FAIR -> "Network · Fair"
        CallNetworkQualityBadge.POOR -> "Network · Poor"
        CallNetworkQualityBadge.UNKNOWN -> "Network · Unknown"
    }

    /** BUSY chip label. */
    const val BUSY = "Still reading network quality…"

    /** EMPTY chip label. */
    const val EMPTY = "Network quality unknown · waiting for stats"

    /**
     * Busy wins over any badge. Only real badges get NO_HD; PARTIAL always comes last. For
     * example, POOR on 1:1 gives "HINT_POOR · HINT_P2P · NO_HD · PARTIAL", and UNKNOWN gives
     * "EMPTY · PARTIAL".
     */
    fun honestyHint(
        badge: CallNetworkQualityBadge,
        isSfu: Boolean = false,
        busy: Boolean = false,
    ): String = buildString {
        when {
            busy -> append(BUSY)
            badge == CallNetworkQualityBadge.UNKNOWN -> append(EMPTY)
            badge == CallNetworkQualityBadge.POOR -> {
                append(HINT_POOR)
                append(" · ")
                append(if (isSfu) HINT_SFU else HINT_P2P)
            }
            badge == CallNetworkQualityBadge.FAIR -> {
                append(HINT_FAIR)
                append(" · ")
                append(if (isSfu) HINT_SFU else HINT_P2P)
            }
            badge == CallNetworkQualityBadge.GOOD -> {
                append(HINT_GOOD)
            }
            else -> {
                append(PARTIAL)
                append(" · ")
                append(NO_HD)
                return@buildString
            }
        }
        // Busy and UNKNOWN already say no reading exists, so the HD disclaimer is skipped for
        // them.
        if (!busy && badge != CallNetworkQualityBadge.UNKNOWN) {
            append(" · ")
            append(NO_HD)
        }
        append(" · ")
        append(PARTIAL)
    }

    /**
     * Soft tip below the badge row.
     * Busy / error / empty override; else QOS honesty hint.
     */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        hold: Boolean = false,
        reconnect: Boolean = false,
        pip: Boolean = false,
        notJoined: Boolean = false,
        badge: CallNetworkQualityBadge = CallNetworkQualityBadge.UNKNOWN,
        isSfu: Boolean = false,
    ): String = when {
        // Order sets precedence: busy, error, hold, reconnect, PiP, notJoined, then idle/empty.
        // With no flags set, the default UNKNOWN badge yields "EMPTY · PARTIAL".
        busy -> "$BUSY · $PARTIAL"
        error -> "$ERROR · $PARTIAL"
        hold -> "$EMPTY_HOLD · $PARTIAL"
        reconnect -> "$EMPTY_RECONNECT · $PARTIAL"
        pip -> "$EMPTY_PIP · $PARTIAL"
        notJoined -> "$EMPTY_SESSION · $PARTIAL"
        idle || empty -> "$EMPTY · $NO_HD · $PARTIAL"
        else -> honestyHint(badge, isSfu = isSfu, busy = false)
    }

    /**
     * Map soft tip to error UI when caller only has an error message string.
     * Never invents live QOS proof.
     */
    fun softErrorTip(raw: String? = null): String = when {
        raw == null -> softTip(error = true)
        // Substring checks run in this order, so text matching several keys takes the first
        // branch.
        raw.contains("reading", ignoreCase = true) || raw == BUSY -> softTip(busy = true)
        // EMPTY_HOLD does not contain "Hold", so only the exact match catches it.
        raw.contains("Hold", ignoreCase = true) || raw == EMPTY_HOLD -> softTip(hold = true)
        raw.contains("Reconnecting", ignoreCase = true) || raw == EMPTY_RECONNECT ->
            softTip(reconnect = true)
        raw.contains("PiP", ignoreCase = true) || raw.contains("mini", ignoreCase = true) ||
            raw == EMPTY_PIP -> softTip(pip = true)
        raw.contains("Join the call", ignoreCase = true) || raw == EMPTY_SESSION ->
            softTip(notJoined = true)
        // Both curly and straight apostrophes are accepted; null and unmatched text also end in
        // the error tip.
        raw.contains("Couldn’t read", ignoreCase = true) || raw.contains("Couldn't read", ignoreCase = true) ||
            raw == ERROR -> softTip(error = true)
        else -> softTip(error = true)
    }

    /**
     * Reverses honestyHint's order: PARTIAL comes before NO_HD.
     */
    fun softPartial(): String =
        "$PARTIAL · $NO_HD"

    /**
     * chipLabel uses its own literals, so changing these does not change the chip.
     */
    const val UNKNOWN: String = "Network · Unknown"
    const val GOOD: String = "Network · Good"
    const val FAIR: String = "Network · Fair"
    const val POOR: String = "Network · Poor"

    const val HINT_GOOD = "Stats look healthy · soft estimate only"
    const val HINT_FAIR = "Fair link · soft estimate from RTC/SFU signals"
    const val HINT_POOR = "Poor link · may lower video (soft adapt / SFU)"
    const val HINT_P2P = "1:1 badge uses RTCStats pressure · best-effort"
    const val HINT_SFU = "SFU badge uses LiveKit ConnectionQuality · best-effort"
    const val NO_HD = "Not a live-proven HD meter — soft estimate only"
    /**
     * Hold: badge refresh paused until Resume.
     */
    const val EMPTY_HOLD = "Resume the call to refresh the network badge."

    /**
     * Shown while reconnecting.
     */
    const val EMPTY_RECONNECT = "Reconnecting — quality badge may pause."

    /**
     * Shown in PiP / mini mode.
     */
    const val EMPTY_PIP = "Network badge hidden in PiP / mini — expand the call."

    /**
     * Shown before the call is joined.
     */
    const val EMPTY_SESSION = "Join the call before the quality badge can update."

    /**
     * Shown while a retry is in flight.
     */
    const val RETRY_BUSY = "Retrying…"

    /**
     * Shown when reading call stats fails.
     */
    const val ERROR = "Couldn’t read call stats for the quality badge."

    const val PARTIAL = "Quality badge · Partial until live weak/strong-net prove"
}
