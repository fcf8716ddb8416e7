/*
 * Holds fixed copy for pausing the camera while a video call is in the background, and builds tip
 * lines from it. softTip picks one body from boolean flags in a fixed priority order, with busy
 * first and paused last, then appends PARTIAL after " · ". softErrorTip maps a raw message back to
 * one flag by exact match or substring and routes it through softTip, so its result carries the
 * same suffix. No state is kept between calls.
 */
package com.qualeno.messenger.call

/**
 * Video call background camera pause — **soft / honest** copy.
 */
object CallVideoBgPauseHonesty {
    /**
     * This suffix is appended to every softTip result and is also returned by softPartial.
     */
    const val PARTIAL = "Video bg-pause · Partial until live OEM background prove"

    const val STATUS = "Camera paused · app in background"

    const val BANNER =
        "Your camera is off while the app is in the background · returns when you come back"

    const val EMPTY =
        "Background camera pause runs automatically when you leave a video call."

    const val EMPTY_AUDIO =
        "Background camera pause applies to video calls only."

    const val SKIP_PIP =
        "Camera stays available in PiP — background pause skipped."

    const val SKIP_SHARE =
        "Screen share is active — background camera pause skipped."

    const val SKIP_HOLD =
        "Call is on hold — background camera pause skipped."

    const val SKIP_OFF =
        "Camera was already off — nothing to pause in background."

    const val SKIP_NOT_JOINED =
        "Join the call before background camera pause applies."

    const val BUSY = "Still pausing or restoring the camera…"

    const val RETRY_BUSY = "Retrying…"

    const val LABEL_RETRY = "Retry"

    const val LABEL_DISMISS = "Dismiss"

    const val FAIL_PAUSE = "Couldn’t pause the camera for background."

    const val FAIL_RESUME = "Couldn’t restore the camera after background."

    const val RESUME_SOFT =
        "Camera returns when you come back · mic keeps running (soft)"

    fun statusLine(): String = STATUS

    fun softTip(
        paused: Boolean = false,
        busy: Boolean = false,
        empty: Boolean = false,
        pip: Boolean = false,
        share: Boolean = false,
        hold: Boolean = false,
        audioOnly: Boolean = false,
        cameraOff: Boolean = false,
        notJoined: Boolean = false,
        pauseFail: Boolean = false,
        resumeFail: Boolean = false,
        error: Boolean = false,
    ): String {
        // The first true flag wins: softTip(paused = true, hold = true) gives SKIP_HOLD, not
        // BANNER, and with no flags set the body is RESUME_SOFT.
        val body = when {
            busy -> BUSY
            empty -> EMPTY
            audioOnly -> EMPTY_AUDIO
            pip -> SKIP_PIP
            share -> SKIP_SHARE
            hold -> SKIP_HOLD
            cameraOff -> SKIP_OFF
            notJoined -> SKIP_NOT_JOINED
            pauseFail -> FAIL_PAUSE
            resumeFail -> FAIL_RESUME
            // A generic error reuses the pause-failure text.
            error -> FAIL_PAUSE
            paused -> BANNER
            else -> RESUME_SOFT
        }
        // For example, softTip(busy = true) gives "Still pausing or restoring the camera… · Video
        // bg-pause · Partial until live OEM background prove".
        return "$body · $PARTIAL"
    }

    /**
     * Map raw pause error copy to one soft label.
     */
    fun softErrorTip(raw: String?): String = when {
        // The checks run in order and the substring tests are case-sensitive; a null or unmatched
        // raw value ends in error = true, which shows FAIL_PAUSE.
        raw == BUSY || raw?.contains(BUSY) == true -> softTip(busy = true)
        raw == EMPTY || raw?.contains(EMPTY) == true -> softTip(empty = true)
        raw == EMPTY_AUDIO || raw?.contains("video calls only") == true -> softTip(audioOnly = true)
        // The PiP check comes before the screen share and hold checks, so a message that mentions
        // both PiP and screen share maps to SKIP_PIP.
        raw == SKIP_PIP || raw?.contains("PiP") == true -> softTip(pip = true)
        raw == SKIP_SHARE || raw?.contains("Screen share") == true -> softTip(share = true)
        raw == SKIP_HOLD || raw?.contains("on hold") == true -> softTip(hold = true)
        raw == SKIP_OFF || raw?.contains("already off") == true -> softTip(cameraOff = true)
        raw == SKIP_NOT_JOINED || raw?.contains("Join the call") == true -> softTip(notJoined = true)
        raw == FAIL_RESUME || raw?.contains("restore the camera") == true -> softTip(resumeFail = true)
        raw == FAIL_PAUSE || raw?.contains("pause the camera") == true -> softTip(pauseFail = true)
        else -> softTip(error = true)
    }

    fun softPartial(): String = PARTIAL
}
