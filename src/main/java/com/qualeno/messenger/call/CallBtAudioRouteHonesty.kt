/*
 * Builds the user-facing text for call audio routing: short release lines, longer UAT lines that
 * end with the PARTIAL suffix, status lines and control labels. softDecorate and softErrorTip take
 * hint or error strings from elsewhere and match them against this object's own constants or key
 * phrases. They then hand one flag to softTip, which picks a line by a fixed priority order.
 * isUatHonesty chooses between the two copy sets, and softTip, softDecorate, statusLine,
 * softPartial and showRetryDismiss all consult it. The object keeps no state, so calls may come in
 * any order.
 */
package com.qualeno.messenger.call

/**
 * Bluetooth SCO / headset / speaker call audio copy — Partial, not live-proven.
 * Release builds get short soft lines; UAT builds get the explanatory honesty copy.
 */
internal object CallBtAudioRouteHonesty {

    /**
     * BUSY, EMPTY and the UAT constants below do two jobs: they are display text, and they are
     * exact-match keys in softErrorTip and softDecorate. Rewording one changes which tip a raw
     * string maps to.
     */
    const val BUSY = "Audio route still switching…"
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_BUSY = "Audio…"

    /**
     * Every UAT line ends with " · " and this text. isBtHonestyHint also treats any hint
     * containing it as route copy, so a change here affects both.
     */
    const val PARTIAL =
        "BT SCO / headset / speaker · Partial until OEM live prove · not WhatsApp / WA call parity"

    const val EMPTY =
        "No audio output routes available on this device."

    // Release-safe UX
    const val RELEASE_SPEAKER_ON = "Speaker on"
    const val RELEASE_EARPIECE_ON = "Earpiece on"
    const val RELEASE_WIRED_ON = "Headset on"
    const val RELEASE_BT_ON = "Bluetooth on"
    const val RELEASE_SCO_BUSY = "Connecting Bluetooth…"
    const val RELEASE_SWITCHING = "Switching audio…"
    const val RELEASE_NO_BT = "No Bluetooth headset"
    const val RELEASE_GATE = "Can't change audio right now"
    const val RELEASE_FALLBACK = "Using earpiece/speaker."
    const val RELEASE_BT_GONE = "Switched to earpiece."

    /**
     * Last UAT fallback in softTip, used when no flag is set, route is null and hasBt is false.
     */
    const val TAP_HOLD_BT = "Tap Speaker/Earpiece · hold for BT"

    /**
     * Returns the same value as isUatHonesty, so Retry/Dismiss is signalled only in UAT mode.
     */
    fun showRetryDismiss(): Boolean = isUatHonesty()

    /** Soft tip: short release line, or explanatory honesty copy in UAT mode */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        scoBusy: Boolean = false,
        btEmpty: Boolean = false,
        error: Boolean = false,
        a2dpOnly: Boolean = false,
        btGone: Boolean = false,
        wiredGone: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        route: CallAudioRoute? = null,
        hasBt: Boolean = false,
    ): String {
        // Release lines: the first true flag wins, in this order. Example: scoBusy and busy both
        // true give "Connecting Bluetooth…", not "Switching audio…".
        if (!isUatHonesty()) {
            return when {
                scoBusy -> RELEASE_SCO_BUSY
                busy -> RELEASE_SWITCHING
                // Several flags share a line. empty and error both give RELEASE_FALLBACK, btEmpty
                // and a2dpOnly give RELEASE_NO_BT, wiredGone reuses RELEASE_BT_GONE, and the four
                // gate flags all give RELEASE_GATE.
                empty -> RELEASE_FALLBACK
                btEmpty -> RELEASE_NO_BT
                a2dpOnly -> RELEASE_NO_BT
                btGone -> RELEASE_BT_GONE
                wiredGone -> RELEASE_BT_GONE
                hold -> RELEASE_GATE
                notJoined -> RELEASE_GATE
                pip -> RELEASE_GATE
                mini -> RELEASE_GATE
                error -> RELEASE_FALLBACK
                // idle ignores route and always reports the earpiece.
                idle -> RELEASE_EARPIECE_ON
                else -> when (route) {
                    CallAudioRoute.BLUETOOTH -> RELEASE_BT_ON
                    CallAudioRoute.WIRED -> RELEASE_WIRED_ON
                    CallAudioRoute.SPEAKER -> RELEASE_SPEAKER_ON
                    CallAudioRoute.EARPIECE -> RELEASE_EARPIECE_ON
                    else -> if (hasBt) RELEASE_BT_ON else RELEASE_EARPIECE_ON
                }
            }
        }
        // UAT lines keep the same flag priority as the release branch, so both copy sets pick the
        // same case for the same inputs. Every line ends with PARTIAL; the a2dp, error, idle,
        // Bluetooth, wired and hasBt cases also add NO_LIVE.
        return when {
            scoBusy ->
                "Bluetooth SCO still connecting… · $PARTIAL"
            busy ->
                "$BUSY · $PARTIAL"
            empty ->
                "$EMPTY · $PARTIAL"
            btEmpty ->
                "No Bluetooth headset for this call — pair SCO/headset, then try again. · $PARTIAL"
            a2dpOnly ->
                "Bluetooth looks music-only (A2DP) — call SCO may fail on this OEM. · $NO_LIVE · $PARTIAL"
            btGone ->
                "Bluetooth disconnected — switched to earpiece/wired (OEM). · $PARTIAL"
            wiredGone ->
                "Headset unplugged — switched to earpiece. · $PARTIAL"
            hold ->
                "Resume the call before changing audio route. · $PARTIAL"
            notJoined ->
                "Join the call before changing speaker / earpiece. · $PARTIAL"
            pip ->
                "Exit PiP before changing speaker / earpiece. · $PARTIAL"
            mini ->
                "Expand the call before changing audio route. · $PARTIAL"
            error ->
                "$SCO_FAILED · $NO_LIVE · $PARTIAL"
            idle ->
                "$EMPTY_IDLE · $NO_LIVE · $PARTIAL"
            // Route checks come after every flag, so any set flag hides the current route.
            route == CallAudioRoute.BLUETOOTH ->
                "$BT_ON · $NO_LIVE · $PARTIAL"
            route == CallAudioRoute.WIRED ->
                "$WIRED_ON · $NO_LIVE · $PARTIAL"
            route == CallAudioRoute.SPEAKER ->
                "$SPEAKER_ON · $PARTIAL"
            route == CallAudioRoute.EARPIECE ->
                "$EARPIECE_ON · $PARTIAL"
            hasBt ->
                "$BT_SOFT · $NO_LIVE · $PARTIAL"
            else ->
                "$TAP_HOLD_BT · $NO_LIVE · $PARTIAL"
        }
    }

    /** Map repo hint strings to UAT honesty tip or release soft line */
    fun softDecorate(
        raw: String?,
        route: CallAudioRoute? = null,
        hasBt: Boolean = false,
    ): String {
        // Release mapping compares raw to exact UAT constants or searches it for key phrases,
        // case-insensitively, in this order. The first match wins, so a string containing both
        // "Bluetooth SCO on" and "Speaker on" maps to the Bluetooth line.
        if (!isUatHonesty()) {
            return when {
                raw == null -> softTip(route = route, hasBt = hasBt)
                raw == BT_ON || raw.contains("Bluetooth SCO on", ignoreCase = true) -> RELEASE_BT_ON
                raw == WIRED_ON || raw.contains("Wired headset on", ignoreCase = true) -> RELEASE_WIRED_ON
                raw == SPEAKER_ON || raw.contains("Speaker on", ignoreCase = true) -> RELEASE_SPEAKER_ON
                raw == EARPIECE_ON || raw.contains("Earpiece on", ignoreCase = true) -> RELEASE_EARPIECE_ON
                // LEFT_HEADSET_FOR_SPEAKER maps to the speaker line. Anything unmatched is treated
                // as an error or gate string and goes through softErrorTip; for example, BT_GONE
                // yields "Switched to earpiece.".
                raw == LEFT_HEADSET_FOR_SPEAKER ||
                    raw.contains("Switched to speaker", ignoreCase = true) -> RELEASE_SPEAKER_ON
                else -> softErrorTip(raw)
            }
        }
        // A null raw hint means there is no message, so the tip is built from route and hasBt
        // alone.
        if (raw == null) return softTip(route = route, hasBt = hasBt)
        // In UAT mode the raw text is shown unchanged, only suffixed with PARTIAL.
        return "$raw · $PARTIAL"
    }

    /** Map repo error strings / gate copy to UAT tips */
    fun softErrorTip(raw: String?): String = when {
        raw == null -> softTip(error = true)
        // Order matters for overlapping phrases: a string containing both "SCO still" and "still
        // switching" becomes scoBusy.
        raw == SCO_BUSY || raw.contains("SCO still", ignoreCase = true) ->
            softTip(scoBusy = true)
        raw == BUSY || raw.contains("still switching", ignoreCase = true) ->
            softTip(busy = true)
        // EMPTY is matched only exactly, with no phrase fallback.
        raw == EMPTY ->
            softTip(empty = true)
        raw == BT_EMPTY || raw.contains("No Bluetooth", ignoreCase = true) ->
            softTip(btEmpty = true)
        raw == BT_A2DP_ONLY || raw.contains("A2DP", ignoreCase = true) ->
            softTip(a2dpOnly = true)
        raw == BT_GONE || raw.contains("Bluetooth disconnected", ignoreCase = true) ->
            softTip(btGone = true)
        raw == WIRED_GONE || raw.contains("Headset unplugged", ignoreCase = true) ->
            softTip(wiredGone = true)
        raw == HOLD || raw.contains("Resume the call", ignoreCase = true) ->
            softTip(hold = true)
        raw == NOT_JOINED || raw.contains("Join the call", ignoreCase = true) ->
            softTip(notJoined = true)
        raw == PIP || raw.contains("Exit PiP", ignoreCase = true) ->
            softTip(pip = true)
        raw == MINI || raw.contains("Expand the call", ignoreCase = true) ->
            softTip(mini = true)
        // Both the curly and the straight apostrophe forms of "didn't switch" are checked, because
        // BT_FALLBACK uses the curly one.
        raw == FALLBACK || raw.contains("fell back", ignoreCase = true) ||
            raw == BT_FALLBACK || raw.contains("didn’t switch", ignoreCase = true) ||
            raw.contains("didn't switch", ignoreCase = true) ->
            softTip(error = true)
        raw == SCO_FAILED || raw.contains("SCO failed", ignoreCase = true) ->
            softTip(error = true)
        else -> softTip(error = true)
    }

    /** Status line for the current audio route, with UAT honesty suffixes when enabled. */
    fun statusLine(
        route: CallAudioRoute,
        busy: Boolean,
        hasBt: Boolean,
        multiRoute: Boolean,
    ): String {
        // Release status is "Audio · <route>" plus " · switching…" while busy. For example,
        // SPEAKER with busy gives "Audio · Speaker · switching…".
        if (!isUatHonesty()) {
            return buildString {
                append("Audio · ")
                append(
                    when (route) {
                        CallAudioRoute.SPEAKER -> "Speaker"
                        CallAudioRoute.BLUETOOTH -> "Bluetooth"
                        CallAudioRoute.WIRED -> "Headset"
                        CallAudioRoute.EARPIECE -> "Earpiece"
                    },
                )
                if (busy) append(" · switching…")
            }
        }
        return buildString {
            append("Audio · ")
            append(
                when (route) {
                    CallAudioRoute.SPEAKER -> "Speaker"
                    CallAudioRoute.BLUETOOTH -> "Bluetooth"
                    CallAudioRoute.WIRED -> "Headset"
                    CallAudioRoute.EARPIECE -> "Earpiece"
                },
            )
            // In UAT mode busy replaces the route hint; when not busy, a per-route hint is
            // appended instead.
            if (busy) {
                append(" · switching…")
            } else {
                // Example: BLUETOOTH, not busy, gives "Audio · Bluetooth · SCO soft · OEM Partial
                // · not live-proven".
                when (route) {
                    CallAudioRoute.BLUETOOTH ->
                        append(" · SCO soft · OEM Partial · not live-proven")
                    CallAudioRoute.WIRED ->
                        append(" · wired headset · OEM Partial")
                    CallAudioRoute.SPEAKER, CallAudioRoute.EARPIECE ->
                        append(" · Tap Speaker/Earpiece · hold for BT")
                    else -> if (multiRoute || hasBt) {
                        append(" · tap speaker · hold cycles BT")
                    } else {
                        append(" · tap to switch")
                    }
                }
            }
        }
    }

    /**
     * The same label is used in both modes, and busy overrides the route with "Audio…". This when
     * is an expression with no else, so a new CallAudioRoute value must get a case here before the
     * code compiles.
     */
    fun controlLabel(route: CallAudioRoute, busy: Boolean): String {
        if (busy) return LABEL_BUSY
        return when (route) {
            CallAudioRoute.SPEAKER -> "Speaker"
            CallAudioRoute.BLUETOOTH -> "Bluetooth"
            CallAudioRoute.WIRED -> "Headset"
            CallAudioRoute.EARPIECE -> "Earpiece"
        }
    }

    /**
     * True for any non-blank hint that mentions Bluetooth or SCO (case-insensitive), contains
     * PARTIAL, or equals one of the release lines, so it recognises copy from both modes. Null or
     * blank input gives false.
     */
    fun isBtHonestyHint(hint: String?): Boolean =
        !hint.isNullOrBlank() && (
            hint.contains("Bluetooth", ignoreCase = true) ||
                hint.contains("SCO", ignoreCase = true) ||
                hint.contains(PARTIAL) ||
                hint == RELEASE_FALLBACK ||
                hint == RELEASE_BT_ON ||
                hint == RELEASE_WIRED_ON ||
                hint == RELEASE_SPEAKER_ON ||
                hint == RELEASE_EARPIECE_ON ||
                hint == RELEASE_SWITCHING ||
                hint == RELEASE_SCO_BUSY ||
                hint == RELEASE_BT_GONE ||
                hint == RELEASE_NO_BT ||
                hint == RELEASE_GATE
            )

    /**
     * Release mode returns RELEASE_FALLBACK; UAT mode returns PARTIAL followed by NO_LIVE.
     */
    fun softPartial(): String =
        if (isUatHonesty()) "$PARTIAL · $NO_LIVE" else RELEASE_FALLBACK

    /** UAT honesty copy is switched off; release lines are always used. */
    fun isUatHonesty(): Boolean = false

    // --- UAT honesty copy ---
    const val SCO_BUSY = "Bluetooth SCO still connecting…"
    /**
     * NO_LIVE and the constants below are UAT display text. The ones compared in softDecorate and
     * softErrorTip also act as match keys, so their wording must stay in step with those checks.
     */
    const val NO_LIVE = "Not OEM live-proven — SCO / headset best-effort only."
    const val FALLBACK = "Audio route fell back (OEM limits)."
    const val BT_FALLBACK = "Bluetooth didn’t switch — try reconnecting SCO / headset (OEM limits)."
    const val BT_GONE = "Bluetooth disconnected — switched to earpiece/wired (OEM)."
    const val WIRED_GONE = "Headset unplugged — switched to earpiece."
    const val BT_A2DP_ONLY = "Bluetooth looks music-only (A2DP) — call SCO may fail on this OEM."
    const val BT_EMPTY =
        "No Bluetooth headset for this call — pair SCO/headset, then try again."
    const val SCO_FAILED =
        "Bluetooth SCO failed — using earpiece/wired. OEM limits; not live-proven."
    const val EMPTY_IDLE = "Tap Speaker/Earpiece · long-press Audio for BT/headset cycle."
    const val BT_ON = "Bluetooth SCO on · OEM may still drop mid-call"
    const val WIRED_ON = "Wired headset on · OEM may still drop mid-call"
    const val SPEAKER_ON = "Speaker on · earpiece muted for this device"
    const val EARPIECE_ON = "Earpiece on · hold phone to ear"
    const val BT_SOFT = "Bluetooth available · long-press Audio to cycle routes (SCO Partial)."
    const val LEFT_HEADSET_FOR_SPEAKER =
        "Switched to speaker · headset/BT SCO may pause (OEM coexistence)"
    const val BT_COEXIST = "Speaker/earpiece and Bluetooth may fight on some OEMs — not live-proven."
    const val NOT_JOINED = "Join the call before changing speaker / earpiece."
    const val HOLD = "Resume the call before changing audio route."
    const val PIP = "Exit PiP before changing speaker / earpiece."
    const val MINI = "Expand the call before changing audio route."
    const val LABEL_DISMISS = "Dismiss"
    const val LABEL_RETRY = "Retry"
}
