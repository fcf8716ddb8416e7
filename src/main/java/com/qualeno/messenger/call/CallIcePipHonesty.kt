/*
 * Supplies the text for a combined call row that covers ICE reconnect and picture-in-picture or
 * mini-player controls. ICE tips are forwarded to CallIceReconnectHonesty. PiP tips are built here
 * by softPipTip, which checks flags in a fixed priority and appends PIP_PARTIAL. softPipErrorTip
 * works in reverse: it scans a raw message for known fragments, picks the matching flag and
 * rebuilds the tip through softPipTip. Only constants and pure functions live here, so calls can
 * happen in any order.
 */
package com.qualeno.messenger.call

/**
 * Neutral copy for the merged ICE reconnect + PiP / mini-player row.
 */
object CallIcePipHonesty {
    const val PARTIAL = "ICE + PiP · Partial until Wi‑Fi↔4G / OEM PiP live prove · not WhatsApp / WA call parity"
    const val LABEL_RETRY = "Retry"
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_DISMISS = "Dismiss"
    const val LABEL_PIP = "PiP"
    const val LABEL_PIP_BUSY = "PiP…"
    const val LABEL_MINI = "Mini"
    const val LABEL_MINIMIZE = "Minimize"
    /**
     * These compile-time aliases give this row the same ICE wording as the standalone reconnect
     * row.
     */
    const val ICE_PARTIAL = CallIceReconnectHonesty.PARTIAL
    const val ICE_EMPTY = CallIceReconnectHonesty.EMPTY_IDLE
    const val PIP_PARTIAL = "PiP / mini · Partial until OEM PiP live prove · not WhatsApp / WA call parity"
    const val PIP_EMPTY = "PiP / mini is available on this call — tap Minimize when you need it."

    fun softPipPartial(): String = PIP_PARTIAL

    /**
     * The first true condition wins, so busy beats minimized, which beats the video and Oreo
     * check. With busy and minimized false, enableVideo true and apiOreoPlus false, the result is
     * Minimize.
     */
    fun pipControlLabel(
        busy: Boolean,
        minimized: Boolean,
        enableVideo: Boolean,
        apiOreoPlus: Boolean,
    ): String =
        when {
            busy -> "PiP…"
            minimized -> "Mini"
            enableVideo && apiOreoPlus -> "PiP"
            else -> "Minimize"
        }

    /**
     * The debounce and sfuWeak options of the reconnect softTip stay at their defaults here.
     */
    fun softIceTip(
        empty: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
    ): String = CallIceReconnectHonesty.softTip(
        empty = empty,
        busy = busy,
        error = error,
        hold = hold,
        notJoined = notJoined,
    )

    /**
     * When several flags are set, only the first branch that matches decides, so busy and error
     * together give the switching line. Every result ends with PIP_PARTIAL except recheckAfterIce,
     * which returns softPartial.
     */
    fun softPipTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        oem: Boolean = false,
        expanding: Boolean = false,
        soft: Boolean = false,
        notJoined: Boolean = false,
        alreadyMini: Boolean = false,
        alreadyPip: Boolean = false,
        share: Boolean = false,
        recheckAfterIce: Boolean = false,
    ): String =
        when {
            busy -> "Still switching PiP / mini player… · $PIP_PARTIAL"
            notJoined -> "Join the call before minimizing. · $PIP_PARTIAL"
            empty -> "Can't open PiP — call window missing. · $PIP_PARTIAL"
            alreadyMini -> "Already minimized — tap Expand to return. · $PIP_PARTIAL"
            alreadyPip -> "Already in picture-in-picture. · $PIP_PARTIAL"
            share -> "Screen share + PiP may black-frame on some OEMs — stop share first if needed. · $PIP_PARTIAL"
            expanding -> "Returning to call… · $PIP_PARTIAL"
            oem || error -> "System PiP refused — in-app mini player (OEM Partial). · $PIP_PARTIAL"
            soft -> "PiP is best-effort · OEMs may block — mini player is the reliable fallback. · $PIP_PARTIAL"
            idle -> "PiP / mini is available on this call — tap Minimize when you need it. · $PIP_PARTIAL"
            recheckAfterIce -> softPartial()
            else -> "Tap Expand or the bar to return to the call. · $PIP_PARTIAL"
        }

    fun softPartial(): String = "$PARTIAL · ${CallIceReconnectHonesty.NO_LIVE}"

    fun softIceErrorTip(raw: String?): String = CallIceReconnectHonesty.softErrorTip(raw)

    fun softPipErrorTip(raw: String?): String {
        // A null message is treated as an error and yields the System PiP refused line.
        val msg = raw ?: return softPipTip(error = true)
        return when {
            // Fragments are matched case-insensitively and in this order. Already in
            // picture-in-picture must stay above the broader picture-in-picture check on the soft
            // branch, or the soft branch would catch it first.
            msg.contains("Still switching PiP / mini player…", ignoreCase = true) ->
                softPipTip(busy = true)
            msg.contains("Join the call before minimiz", ignoreCase = true) ->
                softPipTip(notJoined = true)
            msg.contains("Can't open PiP", ignoreCase = true) ||
                msg.contains("window missing", ignoreCase = true) ->
                softPipTip(empty = true)
            msg.contains("Already minimized — tap Expand to return.", ignoreCase = true) ->
                softPipTip(alreadyMini = true)
            msg.contains("Already in picture-in-picture", ignoreCase = true) ->
                softPipTip(alreadyPip = true)
            msg.contains("Screen share + PiP", ignoreCase = true) ->
                softPipTip(share = true)
            msg.contains("Returning to call…", ignoreCase = true) ->
                softPipTip(expanding = true)
            msg.contains("PiP is best-effort · OEMs may block — mini player is the reliable fallback.", ignoreCase = true) ||
                msg.contains("picture-in-picture", ignoreCase = true) ->
                softPipTip(soft = true)
            msg.contains("PiP / mini is available on this call", ignoreCase = true) ->
                softPipTip(idle = true)
            // This is checked last before the fallback. PIP_PARTIAL mentions OEM, so any
            // softPipTip output that no earlier fragment catches, such as the Tap Expand line,
            // maps back to the oem tip.
            msg.contains("OEM", ignoreCase = true) ||
                msg.contains("refused", ignoreCase = true) ->
                softPipTip(oem = true)
            else -> softPipTip(error = true)
        }
    }
}
