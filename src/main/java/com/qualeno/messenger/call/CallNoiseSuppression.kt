/*
 * Holds the fixed strings shown by the noise-suppression controls and small helpers that pick
 * among them. controlLabel and softTip choose display text from the busy and enabled flags.
 * softTip passes the decision on to CallNsQualityHonesty. ApplyResult reports how applying a
 * setting went: the success builders pick a P2P or SFU hint from the enabled flag, and fail
 * carries the caller's message.
 */
package com.qualeno.messenger.call

/**
 * Labels, hints and honesty strings for noise-suppression controls.
 */
object CallNoiseSuppression {
    const val LABEL_ON = "Noise on"
    const val LABEL_OFF = "Noise off"
    const val LABEL_BUSY = "Noise…"

    const val PARTIAL = "NS/AEC · OEM / LiveKit · Partial until live prove · not WhatsApp"

    const val HINT_ON_P2P = "Noise on · WebRTC NS/AEC (OEM may still pass noise)"
    const val HINT_OFF_P2P = "Noise off · rawer mic · brief glitch possible when toggling"
    const val HINT_SFU = "Group call · LiveKit NS/AEC defaults (not force mid-call)"
    const val HINT_SFU_PREF_ON = "Preference noted · SFU still uses LiveKit audio processing (not proven force)"
    const val HINT_SFU_PREF_OFF = "Preference noted · can’t force-disable LiveKit NS mid-call on this build"
    const val HINT_OEM = "Hardware AEC/NS when available · software constraints remain best-effort"
    const val HINT_REBUILD = "Rebuilding mic track… brief mute possible"

    const val HONESTY_NOT_JOINED = "Join the call before changing noise suppression."
    const val HONESTY_HOLD = "Resume the call before changing noise suppression."
    const val HONESTY_PIP = "Exit PiP before changing noise suppression."
    const val HONESTY_MINIMIZED = "Expand the call before changing noise suppression."
    const val HONESTY_NO_SESSION = "Call audio isn’t ready yet — try again in a moment."
    const val HONESTY_BUSY = "Noise settings still updating…"
    const val HONESTY_SHARE = "Stop screen share first — audio track rebuild is safer afterward."
    const val HONESTY_CAPTIONS = "Stop captions first — mic rebuild may conflict with recognition on this OEM."
    const val HONESTY_RECORDING = "Stop recording first — rebuilding the mic track may interrupt the local recording."
    const val HONESTY_P2P_FAIL = "Couldn’t rebuild mic with noise settings — OEM may block mid-call."
    const val HONESTY_SFU_FAIL = "Couldn’t update noise preference for this group call."

    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /**
     * Busy takes priority, so a pending change reads "Noise…" whatever the enabled flag says.
     */
    fun controlLabel(busy: Boolean, enabled: Boolean): String {
        return when {
            busy -> LABEL_BUSY
            enabled -> LABEL_ON
            else -> LABEL_OFF
        }
    }

    /**
     * The arguments are passed by name because the order of CallNsQualityHonesty's parameters
     * differs from this method's.
     */
    fun softTip(isSfu: Boolean, enabled: Boolean, busy: Boolean): String? {
        return CallNsQualityHonesty.softNsTip(busy = busy, isSfu = isSfu, enabled = enabled)
    }

    fun softPartial(): String = PARTIAL

    /**
     * ok marks whether the change was applied. message is the text to show in either case and is
     * null only if built directly with null.
     */
    data class ApplyResult(
        val ok: Boolean,
        val message: String?,
    )

    /**
     * Direct calls take the WebRTC hints: on or off, with their caveats.
     */
    fun successP2p(enabled: Boolean): ApplyResult =
        ApplyResult(
            ok = true,
            message = if (enabled) HINT_ON_P2P else HINT_OFF_P2P,
        )

    /**
     * Group calls get "preference noted" wording, because the text states that LiveKit processing
     * is not forced mid-call.
     */
    fun successSfu(enabled: Boolean): ApplyResult =
        ApplyResult(
            ok = true,
            message = if (enabled) HINT_SFU_PREF_ON else HINT_SFU_PREF_OFF,
        )

    /**
     * ok is always false here. Callers supply the text, for example HONESTY_P2P_FAIL or
     * HONESTY_SFU_FAIL.
     */
    fun fail(message: String): ApplyResult =
        ApplyResult(ok = false, message = message)
}
