/*
 * Holds the in-call speaker, earpiece and audio-route strings and chooses among them for the
 * footer tip and the route button. isUatHonesty returns false, so softTip always takes its short
 * release branch, decorateTip ignores its raw text and returns that release tip, and
 * showRetryDismiss is false. The longer branches ending in the Partial suffix run only when
 * isUatHonesty returns true. Bluetooth and wired release copy comes from CallBtAudioRouteHonesty.
 */
package com.qualeno.messenger.call

/**
 * In-call speaker / earpiece UI copy (not a device route-switch guarantee).
 */
object CallSpeakerRouteHonesty {
    const val LABEL_SPEAKER = "Speaker"
    const val LABEL_EARPIECE = "Earpiece"
    const val LABEL_BUSY = "Audio…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"
    const val RETRY_BUSY = "Retrying…"
    const val BUSY = "Audio route still switching…"
    const val NOT_JOINED = "Join the call before changing speaker / earpiece."
    const val HOLD = "Resume the call before changing audio route."
    const val PIP = "Exit PiP before changing speaker / earpiece."
    const val MINI = "Expand the call before changing audio route."
    const val EMPTY = "No audio output routes available on this device."
    const val SPEAKER_FAIL = "Couldn’t switch to speaker — OEM audio limits; try again."
    const val EARPIECE_FAIL = "Couldn’t switch to earpiece — OEM audio limits; try again."
    const val FALLBACK = "Audio route fell back (OEM limits)."
    const val SPEAKER_ON = "Speaker on · earpiece muted for this device"
    const val EARPIECE_ON = "Earpiece on · hold phone to ear"
    const val TAP_SOFT = "Tap Speaker/Earpiece · hold for BT"
    const val PARTIAL = "Speaker / earpiece · Partial until OEM live prove"
    /** Short copy used when UAT honesty labels are off. */
    const val RELEASE_SPEAKER = "Speaker on"
    const val RELEASE_EARPIECE = "Earpiece on"
    const val RELEASE_BUSY = "Switching audio…"
    const val RELEASE_FALLBACK = "Using phone speaker."
    const val RELEASE_GATE = "Wait until the call connects."

    fun showRetryDismiss(): Boolean = isUatHonesty()

    /** UAT honesty labels are switched off. */
    fun isUatHonesty(): Boolean = false

    /**
     * In release mode the checks run in this order: busy, then empty or error, then the hold,
     * not-joined, PiP and mini gates, then route. So error with route SPEAKER gives "Using phone
     * speaker.", and a null route with no flags gives that same fallback.
     */
    fun softTip(
        empty: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        route: CallAudioRoute? = null,
        hasBt: Boolean = false,
    ): String {
        if (!isUatHonesty()) {
            return when {
                busy -> RELEASE_BUSY
                empty || error -> RELEASE_FALLBACK
                hold || notJoined || pip || mini -> RELEASE_GATE
                route == CallAudioRoute.SPEAKER -> RELEASE_SPEAKER
                route == CallAudioRoute.EARPIECE -> RELEASE_EARPIECE
                route == CallAudioRoute.BLUETOOTH -> CallBtAudioRouteHonesty.RELEASE_BT_ON
                route == CallAudioRoute.WIRED -> CallBtAudioRouteHonesty.RELEASE_WIRED_ON
                else -> RELEASE_FALLBACK
            }
        }
        // In UAT mode error is split by route, so error with SPEAKER gives the speaker failure
        // line, while error with a null route gives the generic fallback. Every result in this
        // mode ends with the Partial suffix.
        return when {
            busy -> "$BUSY · $PARTIAL"
            empty -> "$EMPTY · $PARTIAL"
            hold -> "$HOLD · $PARTIAL"
            notJoined -> "$NOT_JOINED · $PARTIAL"
            pip -> "$PIP · $PARTIAL"
            mini -> "$MINI · $PARTIAL"
            error && route == CallAudioRoute.SPEAKER -> "$SPEAKER_FAIL · $PARTIAL"
            error && route == CallAudioRoute.EARPIECE -> "$EARPIECE_FAIL · $PARTIAL"
            error -> "$FALLBACK · $PARTIAL"
            route == CallAudioRoute.SPEAKER -> "$SPEAKER_ON · $PARTIAL"
            route == CallAudioRoute.EARPIECE -> "$EARPIECE_ON · $PARTIAL"
            else -> "$TAP_SOFT · $PARTIAL"
        }
    }

    /** Controls footer message — append one Partial line. */
    fun decorateTip(
        raw: String?,
        route: CallAudioRoute? = null,
        hasBt: Boolean = false,
    ): String {
        if (!isUatHonesty()) {
            return softTip(route = route, hasBt = hasBt)
        }
        // A blank or null raw message is replaced by the state tip for route. The suffix is added
        // only when absent, so a softTip result, which already ends with PARTIAL, does not get it
        // twice.
        val base = raw?.takeIf { it.isNotBlank() } ?: softTip(route = route, hasBt = hasBt)
        return if (base.contains(PARTIAL)) base else "$base · $PARTIAL"
    }

    /**
     * Any route value other than the four named here shows the busy label "Audio…", the same text
     * as a switch in progress.
     */
    fun controlLabel(route: CallAudioRoute, busy: Boolean): String = when {
        busy -> LABEL_BUSY
        route == CallAudioRoute.SPEAKER -> LABEL_SPEAKER
        route == CallAudioRoute.EARPIECE -> LABEL_EARPIECE
        route == CallAudioRoute.BLUETOOTH -> "Bluetooth"
        route == CallAudioRoute.WIRED -> "Headset"
        else -> LABEL_BUSY
    }
}
