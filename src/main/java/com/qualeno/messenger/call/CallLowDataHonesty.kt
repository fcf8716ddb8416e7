/*
 * Fixed user-facing wording for low-data mode during calls, plus helpers that pick a line by call
 * type (SFU versus peer-to-peer), session readiness and blocking condition. softTip builds a tip
 * from a flag that has priority and adds the PARTIAL suffix. softErrorTip turns a raw message back
 * into those flags by comparing it with the constants here, so it matches only text taken from
 * these constants.
 */
package com.qualeno.messenger.call

/**
 * Honest low-data wording for the call UI. Not WhatsApp-parity.
 */
object CallLowDataHonesty {

    const val BANNER_P2P = "Low data · lower outbound video bitrate (camera stays on)"
    const val BANNER_SFU =
        "Low data · local preference (SFU bitrate is server-controlled)"

    const val LABEL = "Low data"
    const val LABEL_ON = "Low data on"
    const val BUSY_LABEL = "Saving…"

    const val ON_P2P = "Low data on · lower outbound video on this device."
    const val ON_P2P_PENDING =
        "Low data saved · lower video applies when the call connects."
    const val OFF_P2P = "Low data off · video quality preference restored."
    const val OFF_P2P_PENDING =
        "Low data off · preference saved on this device."

    const val ON_SFU =
        "Low data on · local bitrate preference; camera stays on · " +
            "SFU layers server-controlled. Partial · not WhatsApp."
    const val OFF_SFU = "Low data off · video quality preference restored."
    const val OFF_SFU_ADAPTER =
        "Low data off · local preference cleared."

    const val BUSY = "Low-data still updating…"
    const val RETRY_BUSY = "Retrying…"
    const val SHARE =
        "Stop screen share first — low data targets camera video on this device."
    const val HOLD = "Resume the call before changing low-data mode."
    const val NOT_JOINED = "Join the call before changing low-data mode."
    const val EMPTY =
        "Low data is off — tap Low data to save bandwidth on this video call."
    const val AUDIO_ONLY =
        "Low data applies to video calls — this call is audio-only."
    const val FAIL_P2P = "Couldn’t apply low-data video caps on this call."
    const val FAIL_SFU = "Couldn’t update low-data preference."
    const val ON_SFU_ADAPTER =
        "Low data on · this device only — SFU video layers stay server-controlled (not force-proven)."
    const val PARTIAL =
        "Low data · Partial until live weak-net / SFU layer prove · not WhatsApp"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /**
     * busy wins first. The "on" label needs both video enabled and on, for example
     * enableVideo=false with on=true gives LABEL.
     */
    fun controlLabel(busy: Boolean, enableVideo: Boolean, on: Boolean): String = when {
        busy -> BUSY_LABEL
        !enableVideo || !on -> LABEL
        else -> LABEL_ON
    }

    fun banner(isSfu: Boolean): String =
        if (isSfu) BANNER_SFU else BANNER_P2P

    /**
     * For SFU calls sessionReady is ignored. The pending wording is only for peer-to-peer calls.
     */
    fun hintOn(isSfu: Boolean, sessionReady: Boolean): String = when {
        isSfu -> ON_SFU
        !sessionReady -> ON_P2P_PENDING
        else -> ON_P2P
    }

    /** Off hint uses a different line when the P2P session is not ready yet. */
    fun hintOff(isSfu: Boolean, sessionReady: Boolean): String = when {
        // Every other case, SFU included, returns OFF_P2P.
        !isSfu && !sessionReady -> OFF_P2P_PENDING
        else -> OFF_P2P
    }

    /** Append honesty suffix for partial / unproven low-data UX. */
    fun softTip(
        busy: Boolean = false,
        empty: Boolean = false,
        audioOnly: Boolean = false,
        notJoined: Boolean = false,
        hold: Boolean = false,
        share: Boolean = false,
        error: Boolean = false,
        isSfu: Boolean = false,
    ): String {
        // The first true flag in this order wins, for example hold and share both true give HOLD
        // plus the suffix.
        val base = when {
            busy -> BUSY
            empty -> EMPTY
            audioOnly -> AUDIO_ONLY
            notJoined -> NOT_JOINED
            hold -> HOLD
            share -> SHARE
            error -> if (isSfu) FAIL_SFU else FAIL_P2P
            // Reached only when no blocking flag or error is set, and it gives BANNER_SFU.
            isSfu -> banner(isSfu = true)
            else -> return PARTIAL
        }
        return "$base · $PARTIAL"
    }

    /**
     * Matches by string equality against the constants. Null or unrecognised text is treated as a
     * failure using the caller's isSfu, while the two FAIL constants set isSfu themselves.
     */
    fun softErrorTip(raw: String?, isSfu: Boolean = false): String = when (raw) {
        BUSY -> softTip(busy = true)
        EMPTY -> softTip(empty = true)
        AUDIO_ONLY -> softTip(audioOnly = true)
        NOT_JOINED -> softTip(notJoined = true)
        HOLD -> softTip(hold = true)
        SHARE -> softTip(share = true)
        FAIL_P2P -> softTip(error = true, isSfu = false)
        FAIL_SFU -> softTip(error = true, isSfu = true)
        else -> softTip(error = true, isSfu = isSfu)
    }

    /**
     * Returns the same text as PARTIAL.
     */
    fun softPartial(): String =
        "Low data · Partial until live weak-net / SFU layer prove · not WhatsApp"
}
