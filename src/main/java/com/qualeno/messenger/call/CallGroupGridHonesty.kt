/*
 * Builds the status text for the group call grid by joining fixed phrases with " · ". statusTip
 * turns the call state into one case for softTip. softTip picks that case by priority and appends
 * the disclaimer phrases. softErrorTip maps arbitrary text back onto the same softTip cases by
 * matching substrings, and gridHonestyNeedsAction reports whether text contains a phrase that
 * calls for user action. No state is kept, so calls can come in any order.
 */
package com.qualeno.messenger.call

/**
 * Soft, honest group-grid copy for SFU + LiveKit UI.
 *
 * Does **not** promise multi-peer LiveKit live proof.
 */
object CallGroupGridHonesty {
    const val GRID_SOFT: String = "Grid · green border = speaking (best-effort)"
    const val SPEAKER_SOFT: String = "Speaker view · tap a tile to pin · tap again to unpin"
    const val PARTIAL: String = "Group grid · LiveKit tiles / ActiveSpeakers · Partial until multi-peer prove"
    const val CONNECTING: String = "Joining room · tiles load when LiveKit connects"
    const val RECONNECTING: String = "Reconnecting · grid may pause briefly"
    const val SIGNALING_ONLY: String = "SFU not configured — no participant grid"
    const val NEEDS_KEYS: String = "Server needs LiveKit keys before the grid can show"
    const val EMPTY_ALONE: String = "You’re alone in the room · invite others to fill the grid"
    const val EMPTY_WAITING: String = "Waiting for participants…"
    const val EMPTY_AUDIO: String = "No one else in the call yet · tiles appear when peers join"
    const val EMPTY_IDLE: String = "SFU grid · green border = speaking (best-effort) · LiveKit tiles only."
    const val FAILED: String = "Couldn’t load group tiles — check SFU / LiveKit, then retry"
    const val RETRY_BUSY: String = "Retrying…"
    const val BUSY_LAYOUT: String = "Still switching layout…"
    const val PIP_HIDDEN: String = "Grid hidden in PiP / mini — expand the call to see tiles"
    const val SCROLL_SOFT: String = "7+ participants scroll · decode limits follow the LiveKit SDK"
    const val NO_FAKE: String = "No fake peer tiles — grid shows LiveKit participants only."
    const val NO_LIVE: String = "Not multi-peer LiveKit live-proven — tiles / ActiveSpeakers best-effort only."
    const val ACTIVE_SPEAKER_PARTIAL: String =
        "Active speaker uses LiveKit ActiveSpeakers · quiet rooms may not highlight · Partial until multi-peer prove"

    const val LABEL_GRID: String = "Grid"
    const val LABEL_PINNED: String = "Pinned"
    const val LABEL_SPEAKER: String = "Speaker"
    const val LABEL_DISMISS: String = "Dismiss"
    const val LABEL_RETRY: String = "Retry"

    /**
     * Busy wins over every other input, and pinned matters only in speaker mode; with speakerMode
     * false the grid label shows the count, e.g. count 4 gives "Grid · 4".
     */
    fun layoutLabel(speakerMode: Boolean, pinned: Boolean, count: Int, busy: Boolean): String =
        when {
            busy -> BUSY_LAYOUT
            speakerMode && pinned -> LABEL_PINNED
            speakerMode -> LABEL_SPEAKER
            else -> "$LABEL_GRID · $count"
        }

    /**
     * The default count of 0 means the call from softTip's else branch never adds the scroll note;
     * the threshold of 7 matches the "7+" in SCROLL_SOFT.
     */
    fun softPartial(
        participantCount: Int = 0,
    ): String = buildString {
        append("$PARTIAL · $NO_FAKE · $NO_LIVE · $ACTIVE_SPEAKER_PARTIAL")
        // Large rooms scroll instead of showing every tile at once
        if (participantCount >= 7) {
            append(" · ")
            append(SCROLL_SOFT)
        }
    }

    /**
     * The first true flag in the listed order decides the text, so busy=true with error=true gives
     * the busy text. Pinned is checked before speaker, so pinned alone still yields the pinned
     * text. With no flags set the result is softPartial() without the scroll note.
     */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        alone: Boolean = false,
        waiting: Boolean = false,
        audioEmpty: Boolean = false,
        connecting: Boolean = false,
        reconnect: Boolean = false,
        signalingOnly: Boolean = false,
        needsKeys: Boolean = false,
        speaker: Boolean = false,
        pinned: Boolean = false,
        grid: Boolean = false,
        pip: Boolean = false,
    ): String = when {
        busy -> "$BUSY_LAYOUT · $NO_LIVE · $PARTIAL"
        error -> "$FAILED · $NO_FAKE · $NO_LIVE · $PARTIAL"
        connecting -> "$CONNECTING · $NO_LIVE · $PARTIAL"
        reconnect -> "$RECONNECTING · $NO_LIVE · $PARTIAL"
        signalingOnly -> "$SIGNALING_ONLY · $NO_LIVE · $PARTIAL"
        needsKeys -> "$NEEDS_KEYS · $NO_LIVE · $PARTIAL"
        // An empty room and being alone share the same EMPTY_ALONE text.
        alone || empty -> "$EMPTY_ALONE · $NO_FAKE · $NO_LIVE · $PARTIAL"
        waiting -> "$EMPTY_WAITING · $NO_FAKE · $NO_LIVE · $PARTIAL"
        audioEmpty -> "$EMPTY_AUDIO · $NO_FAKE · $NO_LIVE · $PARTIAL"
        pip -> "$PIP_HIDDEN · $NO_LIVE · $PARTIAL"
        pinned -> "$LABEL_PINNED · $SPEAKER_SOFT · $NO_LIVE · $PARTIAL"
        speaker -> "$SPEAKER_SOFT · $NO_LIVE · $PARTIAL"
        grid -> "$GRID_SOFT · $NO_FAKE · $NO_LIVE · $PARTIAL"
        idle -> "$EMPTY_IDLE · $NO_FAKE · $NO_LIVE · $PARTIAL"
        else -> softPartial()
    }

    /** Call-screen tip row for the current SFU state; null when the state is unknown. */
    fun statusTip(
        callStatus: String = "",
        sfuState: String = callStatus,
        participantCount: Int,
        video: Boolean = false,
        speakerMode: Boolean = false,
        pinned: Boolean = false,
        isInCall: Boolean = true,
        livekitActive: Boolean = true,
        hasLastError: Boolean = false,
    ): String? = when {
        // The order matters here: outside a call the idle tip wins whatever the state, and a last
        // error with LiveKit inactive overrides any sfuState. Any sfuState not listed below
        // returns null.
        !isInCall -> softTip(idle = true)
        hasLastError && !livekitActive -> softTip(error = true)
        sfuState == "connecting" || sfuState == "credentials_ready" ->
            softTip(connecting = true)
        sfuState == "reconnecting" ->
            softTip(reconnect = true)
        sfuState == "failed" || sfuState == "disconnected" ->
            softTip(error = true)
        sfuState == "signaling_only" ->
            softTip(signalingOnly = true)
        sfuState == "needs_livekit_keys" ->
            softTip(needsKeys = true)
        // A count of zero or less gives the waiting tip. A count of exactly 1 gives alone for
        // video or audioEmpty otherwise, e.g. participantCount 1 with video false gives the
        // audioEmpty tip.
        sfuState == "connected" && participantCount <= 0 ->
            softTip(waiting = true)
        sfuState == "connected" && participantCount <= 1 -> {
            if (video) {
                softTip(alone = true)
            } else {
                softTip(audioEmpty = true)
            }
        }
        // Speaker and grid tips are reached only with 2 or more participants, because the branches
        // above take every smaller count.
        sfuState == "connected" && speakerMode ->
            softTip(speaker = true, pinned = pinned)
        sfuState == "connected" ->
            softTip(grid = true)
        else -> null
    }

    /** Short error copy safe for honesty matcher — never repeats raw socket noise. */
    fun softErrorTip(raw: String?): String {
        // Null maps to the error tip. Otherwise the first case whose exact constant or
        // case-insensitive substring matches wins, and unmatched text also falls back to the error
        // tip.
        if (raw == null) return softTip(error = true)
        return when {
            // Busy is tested first, so text containing "Still switching" gives the busy tip even
            // if it also contains other phrases.
            raw.contains("Still switching", ignoreCase = true) -> softTip(busy = true)
            raw == FAILED || raw.contains("Couldn’t load", ignoreCase = true) ||
                raw.contains("Couldn't load", ignoreCase = true) -> softTip(error = true)
            raw == CONNECTING || raw.contains("Joining room", ignoreCase = true) -> softTip(connecting = true)
            raw == RECONNECTING || raw.contains("grid may pause", ignoreCase = true) ->
                softTip(reconnect = true)
            raw == SIGNALING_ONLY || raw.contains("not configured", ignoreCase = true) ->
                softTip(signalingOnly = true)
            raw == NEEDS_KEYS || raw.contains("LiveKit keys", ignoreCase = true) ->
                softTip(needsKeys = true)
            raw == EMPTY_ALONE || raw.contains("alone in the room", ignoreCase = true) ->
                softTip(alone = true)
            raw == EMPTY_WAITING || raw.contains("Waiting for participants", ignoreCase = true) ->
                softTip(waiting = true)
            raw == EMPTY_AUDIO || raw.contains("No one else", ignoreCase = true) ->
                softTip(audioEmpty = true)
            raw == PIP_HIDDEN || raw.contains("PiP", ignoreCase = true) ||
                raw.contains("mini", ignoreCase = true) -> softTip(pip = true)
            // SPEAKER_SOFT itself contains "unpin", but it also contains "Speaker view", so this
            // case skips it and the next case maps it to the plain speaker tip.
            raw.contains("Pinned", ignoreCase = true) ||
                (raw.contains("unpin", ignoreCase = true) && !raw.contains("Speaker view", ignoreCase = true)) ->
                softTip(speaker = true, pinned = true)
            raw == SPEAKER_SOFT || raw.contains("Speaker view", ignoreCase = true) ->
                softTip(speaker = true)
            // The EMPTY_IDLE text maps to the grid tip here, not the idle tip.
            raw == GRID_SOFT || raw.contains("green border", ignoreCase = true) ||
                raw.contains(EMPTY_IDLE, ignoreCase = true) -> softTip(grid = true)
            else -> softTip(error = true)
        }
    }

    /**
     * Null or blank text gives false. The literals repeat the constants' text, so editing a
     * constant without editing this list changes the result. Speaker, pinned, grid and idle tips
     * contain none of these phrases and give false.
     */
    fun gridHonestyNeedsAction(raw: String?): Boolean {
        if (raw.isNullOrBlank()) return false
        return raw.contains("Still switching layout…", ignoreCase = true) ||
            raw.contains(FAILED, ignoreCase = true) ||
            raw.contains("Couldn’t load", ignoreCase = true) ||
            raw.contains("Couldn't load", ignoreCase = true) ||
            raw.contains("Reconnecting · grid may pause briefly", ignoreCase = true) ||
            raw.contains("Joining room · tiles load when LiveKit connects", ignoreCase = true) ||
            raw.contains("SFU not configured — no participant grid", ignoreCase = true) ||
            raw.contains("Server needs LiveKit keys before the grid can show", ignoreCase = true) ||
            raw.contains("You’re alone in the room · invite others to fill the grid", ignoreCase = true) ||
            raw.contains("Waiting for participants…", ignoreCase = true) ||
            raw.contains("No one else in the call yet · tiles appear when peers join", ignoreCase = true) ||
            raw.contains("Grid hidden in PiP / mini — expand the call to see tiles", ignoreCase = true)
    }
}
