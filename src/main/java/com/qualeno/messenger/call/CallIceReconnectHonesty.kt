/*
 * Holds the text for ICE reconnect: status labels, banners, short tips and named messages.
 * statusLine and the banner helpers turn connection state into a short label, and softTip turns
 * situation flags into a tip. softErrorTip maps a raw message back onto those flags by substring
 * search, then calls softTip. Several constants double as match patterns in softErrorTip, and
 * PARTIAL, EMPTY_IDLE and NO_LIVE are reused by CallIcePipHonesty.
 */
package com.qualeno.messenger.call

/**
 * Soft info row copy for manual ICE reconnect.
 */
object CallIceReconnectHonesty {
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"
    const val PARTIAL = "ICE reconnect · Partial until Wi‑Fi↔4G / TURN live prove"

    /**
     * Of these status texts, only DEBOUNCED and SFU_WEAK also serve as match patterns in
     * softErrorTip.
     */
    const val ICE_CHECKING = "ICE checking path…"
    const val ICE_FAILED = "ICE failed — restarting…"
    const val ICE_RESTARTING = "ICE restarting…"
    const val NETWORK_CHANGED = "Network changed — reconnecting…"
    const val MANUAL_ICE = "Manual ICE restart…"
    const val MANUAL_SFU = "Manual group rejoin…"
    const val DEBOUNCED = "Network flap ignored (debounce) — wait a moment"
    const val CALLEE_WAIT = "Callee waits for renegotiation after ICE restart (1:1 honesty)"
    const val SFU_REJOIN = "Rejoining group room…"
    const val SFU_WEAK = "Group call connection weak — tap Reconnect"
    const val AUTO_CAP = "Network unstable — tap Reconnect (auto restart paused)"
    const val STUCK_CONNECTING = "Couldn't connect — check both phones, then tap Retry"
    const val STUCK_RETRYING = "Retrying connection path…"
    const val POOR_P2P = "Poor connection · lowering video (soft adapt)"
    const val POOR_SFU = "Poor connection · SFU may lower video (server)"
    const val POOR_PARTIAL = "Weak-net adapt · Partial until live lossy / high-RTT prove · not WhatsApp"
    const val WIFI_CELLULAR = "Other country / Wi‑Fi↔4G needs TURN — not WhatsApp. Not live-proven."

    const val NO_LIVE = "Not Wi‑Fi↔4G live-proven — TURN / path restart best-effort only."

    /**
     * Each of these is a substring pattern in softErrorTip except EMPTY_IDLE, which
     * CallIcePipHonesty reuses as ICE_EMPTY.
     */
    const val BUSY = "Still reconnecting…"
    const val BUSY_MANUAL = "Reconnect already in progress…"
    const val NOT_JOINED = "Join the call before reconnecting."
    const val EMPTY_CALL = "Call isn’t ready to rejoin — wait a moment."
    const val EMPTY_SESSION = "No media session yet — wait until Connected, then Reconnect."
    const val EMPTY_IDLE = "No reconnect needed yet — Reconnect appears if the path weakens."
    const val HOLD = "Resume the call before reconnecting."

    /** Poor-connection line, delegated to the adaptive bitrate copy. */
    fun poorConnectionLine(isSfu: Boolean): String = CallAdaptiveBitrateHonesty.poorLine(isSfu)

    /**
     * busy and reconnecting take precedence over the ICE state, which is compared
     * case-insensitively: FAILED gives Reconnecting and CHECKING gives Connecting. A null iceState
     * matches neither, so with both flags false the result is Connected.
     */
    fun statusLine(
        iceState: String?,
        reconnecting: Boolean,
        busy: Boolean,
        pathLabel: String? = null,
    ): String = when {
        busy -> "Reconnecting…"
        reconnecting -> "Reconnecting…"
        iceState.equals("FAILED", ignoreCase = true) -> "Reconnecting…"
        iceState.equals("CHECKING", ignoreCase = true) -> "Connecting…"
        else -> "Connected"
    }

    fun iceRestartHint(pathLabel: String?): String = "Reconnecting…"

    fun networkChangedBanner(reason: String): String =
        "Reconnecting…"

    /** Uses the hint unless it is blank or a Partial tag. */
    fun reconnectBanner(hint: String?): String =
        hint?.takeIf { it.isNotBlank() && !it.contains("Partial", ignoreCase = true) } ?: "Reconnecting…"

    /**
     * Only hold and notJoined give distinct text, and hold is checked first, so both set gives
     * Resume the call. Every other flag, and no flag at all, returns Reconnecting….
     */
    fun softTip(
        empty: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
        debounce: Boolean = false,
        sfuWeak: Boolean = false,
    ): String =
        when {
            busy -> "Reconnecting…"
            debounce -> "Reconnecting…"
            error -> "Reconnecting…"
            sfuWeak -> "Reconnecting…"
            hold -> "Resume the call"
            notJoined -> "Join the call"
            else -> "Reconnecting…"
        }

    fun softErrorTip(raw: String?): String {
        // A null message counts as an error.
        val msg = raw ?: return softTip(error = true)
        // Order matters because messages share words. HOLD and NOT_JOINED both contain
        // reconnecting, so the busy branch matches the full BUSY and BUSY_MANUAL texts rather than
        // that word. For example, Join the call before reconnecting. passes the earlier checks and
        // maps to Join the call.
        return when {
            msg.contains(BUSY, ignoreCase = true) ||
                msg.contains(BUSY_MANUAL, ignoreCase = true) ||
                msg.contains("already in progress", ignoreCase = true) ->
                softTip(busy = true)
            msg.contains(DEBOUNCED, ignoreCase = true) ||
                msg.contains("debounce", ignoreCase = true) ->
                softTip(debounce = true)
            msg.contains(HOLD, ignoreCase = true) ||
                msg.contains("Resume the call", ignoreCase = true) ->
                softTip(hold = true)
            msg.contains(NOT_JOINED, ignoreCase = true) ||
                msg.contains("Join the call", ignoreCase = true) ->
                softTip(notJoined = true)
            // The isn't-ready patterns accept both the typographic apostrophe used in EMPTY_CALL
            // and a plain one.
            msg.contains(EMPTY_SESSION, ignoreCase = true) ||
                msg.contains(EMPTY_CALL, ignoreCase = true) ||
                msg.contains("No media session", ignoreCase = true) ||
                msg.contains("isn’t ready", ignoreCase = true) ||
                msg.contains("isn't ready", ignoreCase = true) ->
                softTip(empty = true)
            msg.contains(SFU_WEAK, ignoreCase = true) ||
                msg.contains("connection weak", ignoreCase = true) ->
                softTip(sfuWeak = true)
            else -> softTip(error = true)
        }
    }

    fun softPartial(): String = "Reconnecting…"
}
