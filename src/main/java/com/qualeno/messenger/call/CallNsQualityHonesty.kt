/*
 * Builds the user-facing status lines for the in-call noise-suppression and network-quality
 * controls. softNsTip turns a set of call-state flags into one message by picking the first
 * matching condition. Blocking states therefore outrank errors, and errors outrank the plain
 * on/off status. Every message it returns ends with the NS partial note. softQualityTip adds no
 * logic of its own and passes its flags straight to CallQualityBadgeHonesty.softTip.
 */
package com.qualeno.messenger.call

object CallNsQualityHonesty {
    const val PARTIAL = "NS / quality · Partial until live TURN / SFU / OEM prove · not WhatsApp"
    const val NS_PARTIAL = "NS/AEC · OEM / LiveKit · Partial until live prove · not WhatsApp"
    const val QUALITY_PARTIAL = "Quality badge · Partial until live weak/strong-net prove · not WhatsApp"

    const val RETRY_BUSY = "Retrying…"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    fun softNsTip(
        empty: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        hold: Boolean = false,
        notJoined: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
        recording: Boolean = false,
        captions: Boolean = false,
        share: Boolean = false,
        isSfu: Boolean = false,
        enabled: Boolean = true,
    ): String = when {
        // Branches are tested top to bottom, so busy wins over every other flag: busy=true
        // together with error=true still yields the rebuilding message.
        busy -> "Rebuilding mic track… brief mute possible · $NS_PARTIAL"
        empty -> "Call audio isn’t ready yet — try again in a moment. · $NS_PARTIAL"
        hold -> "Resume the call before changing noise suppression. · $NS_PARTIAL"
        notJoined -> "Join the call before changing noise suppression. · $NS_PARTIAL"
        pip -> "Exit PiP before changing noise suppression. · $NS_PARTIAL"
        mini -> "Expand the call before changing noise suppression. · $NS_PARTIAL"
        recording -> "Stop recording first — rebuilding the mic track may interrupt the local recording. · $NS_PARTIAL"
        captions -> "Stop captions first — mic rebuild may conflict with recognition on this OEM. · $NS_PARTIAL"
        share -> "Stop screen share first — audio track rebuild is safer afterward. · $NS_PARTIAL"
        // The group-call error text must come before the generic error branch, which would
        // otherwise catch every error.
        error && isSfu -> "Couldn’t update noise preference for this group call. · $NS_PARTIAL"
        error -> "Couldn’t rebuild mic with noise settings — OEM may block mid-call. · $NS_PARTIAL"
        // This branch is reached only when no blocking or error flag is set; for example,
        // isSfu=true with enabled=false gives the can't force-disable text.
        isSfu && enabled -> "Preference noted · SFU still uses LiveKit audio processing (not proven force) · $NS_PARTIAL"
        isSfu -> "Preference noted · can’t force-disable LiveKit NS mid-call on this build · $NS_PARTIAL"
        enabled -> "Noise on · WebRTC NS/AEC (OEM may still pass noise) · $NS_PARTIAL"
        else -> "Noise off · rawer mic · brief glitch possible when toggling · $NS_PARTIAL"
    }

    /**
     * Every argument is forwarded unchanged under the same name, so the defaults here decide what
     * the delegate sees when a caller omits one.
     */
    fun softQualityTip(
        empty: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        hold: Boolean = false,
        reconnect: Boolean = false,
        pip: Boolean = false,
        badge: CallNetworkQualityBadge = CallNetworkQualityBadge.UNKNOWN,
        isSfu: Boolean = false,
    ): String = CallQualityBadgeHonesty.softTip(
        empty = empty,
        busy = busy,
        error = error,
        hold = hold,
        reconnect = reconnect,
        pip = pip,
        badge = badge,
        isSfu = isSfu,
    )

    fun softPartial(): String = PARTIAL
}
