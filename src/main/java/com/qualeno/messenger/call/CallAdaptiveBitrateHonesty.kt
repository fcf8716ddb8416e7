/*
 * Builds the user-facing status lines for adaptive video bitrate tips from call-state flags,
 * joining constant fragments with " · ". softTip picks one line using a fixed flag priority.
 * softErrorTip turns any raw line back into a softTip call, by exact match or by keyword.
 * emptyOrGate and adaptHonestyNeedsAction gate and classify lines using the same state and
 * keywords. fullHdProbeLine separately formats encoder details with a PASS or HOLD verdict.
 * Several keyword checks search for substrings of these constants, so rewording a constant can
 * change which branch a line falls into.
 */
package com.qualeno.messenger.call

/**
 * Honest copy for adaptive bitrate tips.
 * Soft video tips only — not live weak-net matrix / Full HD PASS / WhatsApp quality.
 */
object CallAdaptiveBitrateHonesty {

    const val TIER_SOFT =
        "Wi\u2011Fi 720p HD · VIP Full HD 1080 P2P · simulcast low-net · not 4K · not WhatsApp"
    const val NO_FAKE =
        "No fake MOS / live-proven Full HD — soft tips only. Not WhatsApp HD."
    /** Never claims a live weak-net PASS. */
    const val NO_LIVE = "Not live weak-net proven — soft adapt / SFU hint only."
    const val PARTIAL =
        "Weak-net adapt · Partial until live lossy / high-RTT prove · not WhatsApp"
    /** SFU bitrate is controlled by the server; the client only shows a hint. */
    const val SFU_HINT_ONLY =
        "SFU bitrate / simulcast is server-controlled · client shows hint only"
    /** Poor-connection line for P2P soft adapt. */
    const val POOR_P2P = "Poor connection · lowering video (soft adapt)"
    /** Poor-connection line when the SFU/server may adapt (client soft tip only). */
    const val POOR_SFU = "Poor connection · SFU may lower video (server)"
    /**
     * Appended only for non-SFU calls when lessDataOn is set and the call is not adapting.
     */
    const val LESS_DATA_FLOOR = "Low data on · adapt floor stays conservative (MEDIUM+)"

    const val EMPTY_AUDIO =
        "Adaptive bitrate applies to video calls — this call is audio-only."
    const val EMPTY_HOLD = "Resume the call to see adaptive video tips."
    const val EMPTY_RECONNECT =
        "Reconnecting — adaptive tips pause until Connected again."
    const val EMPTY_STATS = "Waiting for call stats before soft video adapt…"
    const val EMPTY_IDLE = "Soft video adapt from RTC/SFU signals · not live-proven MOS."
    const val BUSY = "Still adapting video…"
    const val ERROR = "Couldn’t refresh adaptive tips — Retry when Connected."
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /** Full HD probe line ("V6 …") for the outbound encode; null without a valid size. Not WhatsApp HD. */
    fun fullHdProbeLine(
        encodeWidth: Int?,
        encodeHeight: Int?,
        encodeFps: Int?,
        encodeMaxKbps: Int?,
        onWifi: Boolean?,
        planFullHd: Boolean?,
        camera1080: Boolean?,
        turnRelay: Boolean?,
        lessData: Boolean?,
        softTier: String?
    ): String? {
        // A null width or height returns null before any text is built, and a zero or negative
        // size returns null on the next check.
        val w = encodeWidth ?: return null
        val h = encodeHeight ?: return null
        if (w <= 0 || h <= 0) return null
        // PASS needs at least 1920×1080 in either orientation (1080×1920 portrait also passes) and
        // onWifi exactly true. turnRelay and lessData must not be true, so a null counts as P2P or
        // saver off. planFullHd and camera1080 change only the labels, never the verdict.
        val pass = (w >= 1920 && h >= 1080 || w >= 1080 && h >= 1920) &&
            onWifi == true && turnRelay != true && lessData != true
        val verdict = if (pass) {
            "V6 PASS · outbound 1920×1080 Wi\u2011Fi P2P · not Dual GO · not WhatsApp HD"
        } else {
            "V6 HOLD · not 1080 this path · Partial · not WhatsApp HD"
        }
        // Example: 1280×720, fps 30, 1500 kbps, onWifi true and the other inputs null gives "V6
        // 1280×720@30 · 1500kbps · Wi‑Fi · P2P · free · cam<1080 · V6 HOLD …", a HOLD because the
        // width is under 1920.
        return buildString {
            append("V6 ")
            append(w)
            append("×")
            append(h)
            encodeFps?.let { append("@").append(it) }
            encodeMaxKbps?.let { append(" · ").append(it).append("kbps") }
            append(" · ")
            append(if (onWifi == true) "Wi\u2011Fi" else "cell")
            append(if (turnRelay == true) " · TURN" else " · P2P")
            append(if (planFullHd == true) " · planHD" else " · free")
            append(if (camera1080 == true) " · cam1080" else " · cam<1080")
            if (lessData == true) append(" · saver")
            softTier?.let { append(" · ").append(it) }
            append(" · ").append(verdict)
        }
    }

    /** Poor-connection line for SFU or P2P calls. */
    fun poorLine(isSfu: Boolean): String =
        if (isSfu) POOR_SFU else POOR_P2P

    /** Builds the soft adaptive tip; the first matching state flag wins. */
    fun softTip(
        isSfu: Boolean = false,
        adapting: Boolean = false,
        tierLabel: String? = null,
        lessDataOn: Boolean = false,
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        statsError: Boolean = false,
        audioOnly: Boolean = false,
        onHold: Boolean = false,
        reconnecting: Boolean = false,
        statsWait: Boolean = false,
    ): String = when {
        // Only the first true flag counts, so busy overrides statsError, which overrides
        // audioOnly, and so on. adapting, tierLabel and lessDataOn matter only when none of these
        // flags are set.
        busy -> "$BUSY · $NO_LIVE · $PARTIAL"
        statsError -> "$ERROR · $NO_FAKE · $NO_LIVE · $PARTIAL"
        audioOnly -> "$EMPTY_AUDIO · $NO_LIVE · $PARTIAL"
        onHold -> "$EMPTY_HOLD · $NO_LIVE · $PARTIAL"
        reconnecting -> "$EMPTY_RECONNECT · $NO_LIVE · $PARTIAL"
        statsWait -> "$EMPTY_STATS · $NO_LIVE · $PARTIAL"
        // empty and idle give the same line.
        empty || idle -> "$EMPTY_IDLE · $NO_FAKE · $NO_LIVE · $PARTIAL"
        else -> {
            buildString {
                if (adapting) {
                    // While adapting, only the poor-connection line is produced, without the
                    // NO_FAKE, NO_LIVE and PARTIAL suffixes.
                    append(poorLine(isSfu))
                } else {
                    append(
                        if (isSfu) {
                            SFU_HINT_ONLY
                        } else {
                            TIER_SOFT
                        },
                    )
                    // A blank tier label is dropped, and SFU calls get neither the tier nor the
                    // low-data floor, matching the server-controlled hint.
                    tierLabel?.takeIf { it.isNotBlank() && !isSfu }?.let { append(" · tier ").append(it) }
                    if (lessDataOn && !isSfu) append(" · ").append(LESS_DATA_FLOOR)
                    append(" · ").append(NO_FAKE)
                    append(" · ").append(NO_LIVE)
                    append(" · ").append(PARTIAL)
                }
            }
        }
    }

    /** Maps a raw adaptive line back to its soft tip; null or unknown lines become the Retry line. */
    fun softErrorTip(raw: String?): String {
        // A null input gives the stats-error tip.
        val t = raw ?: return softTip(statsError = true)
        return when {
            // Branches are tested top to bottom, and each softTip output still carries its leading
            // keyword, so feeding a tip back in returns the same tip. For example, the error tip
            // also contains NO_LIVE, but it hits the refresh branch before the idle branch.
            t == BUSY || t.contains("Still adapting", ignoreCase = true) -> softTip(busy = true)
            t == EMPTY_AUDIO || t.contains("audio-only", ignoreCase = true) -> softTip(audioOnly = true)
            t == EMPTY_HOLD || t.contains("Resume the call", ignoreCase = true) -> softTip(onHold = true)
            t == EMPTY_RECONNECT || t.contains("adaptive tips pause", ignoreCase = true) ->
                softTip(reconnecting = true)
            t == EMPTY_STATS || t.contains("Waiting for call stats", ignoreCase = true) ->
                softTip(statsWait = true)
            t == ERROR || t.contains("Couldn’t refresh", ignoreCase = true) ||
                t.contains("Couldn't refresh", ignoreCase = true) ||
                t.contains("stats-error", ignoreCase = true) ->
                softTip(statsError = true)
            // isSfu is read from "SFU" anywhere in the text. POOR_SFU contains it and POOR_P2P
            // does not, so both poor lines round-trip.
            t.contains(POOR_P2P, ignoreCase = true) || t.contains(POOR_SFU, ignoreCase = true) ||
                t.contains("Poor connection", ignoreCase = true) ||
                t.contains("lowering video", ignoreCase = true) ->
                softTip(isSfu = t.contains("SFU", ignoreCase = true), adapting = true)
            // The non-adapting SFU line lands here, because its suffixes are only tested in the
            // later idle branch.
            t.contains(SFU_HINT_ONLY, ignoreCase = true) || t.contains("server-controlled", ignoreCase = true) ->
                softTip(isSfu = true)
            // A TIER_SOFT line comes back as the idle tip, so any tier label or low-data floor in
            // it is lost.
            t.contains(TIER_SOFT, ignoreCase = true) || t.contains("HIGH → MEDIUM", ignoreCase = true) ||
                t.contains(EMPTY_IDLE, ignoreCase = true) || t.contains("soft video adapt", ignoreCase = true) ||
                t.contains(NO_LIVE, ignoreCase = true) || t.contains(NO_FAKE, ignoreCase = true) ->
                softTip(idle = true)
            else -> softTip(statsError = true)
        }
    }

    /**
     * Returns the same three fragments as softTip's suffixes, with PARTIAL first.
     */
    fun softPartial(): String = "$PARTIAL · $NO_FAKE · $NO_LIVE"

    /**
     * Returns null only when video is on, the call is not held, no reconnect is shown and a video
     * stats snapshot exists. The audio-only check wins over the others.
     */
    fun emptyOrGate(
        enableVideo: Boolean,
        onHold: Boolean,
        shouldReconnectSurface: Boolean,
        hasVideoSnap: Boolean,
    ): String? = when {
        !enableVideo -> softTip(audioOnly = true)
        onHold -> softTip(onHold = true)
        shouldReconnectSurface -> softTip(reconnecting = true)
        !hasVideoSnap -> softTip(statsWait = true)
        else -> null
    }

    /** True when the line should prompt retry/resolve rather than a calm idle/partial-only tip. */
    fun adaptHonestyNeedsAction(raw: String?): Boolean {
        // A null or blank line never needs action.
        val t = raw ?: return false
        if (t.isBlank()) return false
        // Matches the keywords of the busy, error, audio-only, hold, reconnect, stats-wait and
        // poor-connection lines. The idle, tier and SFU-hint lines contain none of these, so they
        // return false.
        return t.contains("Still adapting", ignoreCase = true) ||
            t.contains("Couldn’t refresh", ignoreCase = true) || t.contains("Couldn't refresh", ignoreCase = true) ||
            t.contains("stats-error", ignoreCase = true) ||
            t.contains("audio-only", ignoreCase = true) ||
            t.contains("Resume the call", ignoreCase = true) ||
            t.contains("adaptive tips pause", ignoreCase = true) ||
            t.contains("Waiting for call stats", ignoreCase = true) ||
            t.contains("Poor connection", ignoreCase = true) || t.contains("lowering video", ignoreCase = true)
    }
}
