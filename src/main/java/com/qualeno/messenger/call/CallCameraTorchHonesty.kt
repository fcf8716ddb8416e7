/*
 * Supplies the user-facing strings for the video-call camera flip and torch controls, and turns
 * state flags or a raw error message into one hint line. softErrorTip sorts a message by exact
 * match or by substring, then passes a single flag to softTip. In softTip the first true branch
 * picks the text. The label helpers pick button captions from busy and torch state. All members
 * are constants or pure functions with no mutable state, so calls can come in any order.
 */
package com.qualeno.messenger.call

/**
 * Copy for the camera flip and torch controls on video calls.
 *
 * Many devices / OEMs lack a torch, so **unsupported** is a valid outcome.
 */
object CallCameraTorchHonesty {
    /**
     * Every softTip branch except the last two appends this after " · ".
     */
    const val PARTIAL =
        "Flip / Torch · Partial until OEM / SFU live prove"

    const val EMPTY_SESSION = "Camera isn’t ready — wait until Connected."
    const val NOT_VIDEO = "Flip / Torch need a video call."
    const val NOT_JOINED = "Join the call before flipping the camera."
    const val CAMERA_OFF = "Turn the camera on to flip."
    const val CAMERA_OFF_TORCH = "Turn the camera on to use the torch."
    const val SHARE_FLIP = "Stop screen share first to flip the camera."
    const val SHARE_TORCH = "Torch isn’t available while screen sharing."
    const val HOLD = "Resume the call before Flip / Torch."
    const val PIP = "Exit PiP before Flip / Torch."
    const val MINI = "Expand the call before Flip / Torch."
    const val FLIP_FAILED = "Couldn’t flip camera — try again."
    const val FRONT_TORCH = "Flip to the rear camera to use the torch."
    const val UNSUPPORTED = "Torch not supported on this device (OEM / SDK)."
    const val BUSY_FLIP = "Still flipping camera…"
    const val BUSY_TORCH = "Still switching torch…"
    const val RETRY_BUSY = "Retrying…"
    const val LABEL_DISMISS = "Dismiss"
    const val LABEL_RETRY = "Retry"

    const val OEM_PARTIAL =
        "Torch uses capturer setTorch · some OEMs lack it · Partial"

    const val SFU_PARTIAL =
        "SFU Flip/Torch are best-effort (LiveKit APIs vary) · Partial"

    const val FRONT_NO_FLASH =
        "Front cameras almost never have a torch."

    const val FLIP_LABEL = "Flip"
    const val TORCH_LABEL = "Torch"
    const val TORCH_ON_LABEL = "Torch on"

    const val FLIPPING = "Flipping…"

    /**
     * Only the first true flag in branch order counts, so busy states outrank readiness blockers,
     * which outrank failures. For example, softTip(busyFlip = true, unsupported = true) gives
     * "BUSY_FLIP · PARTIAL". With no flags set, the result is OEM_PARTIAL alone.
     */
    fun softTip(
        empty: Boolean = false,
        idle: Boolean = false,
        busyFlip: Boolean = false,
        busyTorch: Boolean = false,
        error: Boolean = false,
        flipFailed: Boolean = false,
        front: Boolean = false,
        unsupported: Boolean = false,
        isSfu: Boolean = false,
        torchOn: Boolean = false,
        notVideo: Boolean = false,
        notJoined: Boolean = false,
        cameraOff: Boolean = false,
        share: Boolean = false,
        hold: Boolean = false,
        pip: Boolean = false,
        mini: Boolean = false,
    ): String = when {
        busyFlip -> "$BUSY_FLIP · $PARTIAL"
        busyTorch -> "$BUSY_TORCH · $PARTIAL"
        // idle shows the general EMPTY hint, while empty on the next line means the session isn't
        // ready.
        idle -> "$EMPTY · $PARTIAL"
        empty -> "$EMPTY_SESSION · $PARTIAL"
        notVideo -> "$NOT_VIDEO · $PARTIAL"
        notJoined -> "$NOT_JOINED · $PARTIAL"
        cameraOff -> "$CAMERA_OFF · $PARTIAL"
        share -> "$SHARE_FLIP · $PARTIAL"
        hold -> "$HOLD · $PARTIAL"
        pip -> "$PIP · $PARTIAL"
        mini -> "$MINI · $PARTIAL"
        flipFailed -> "$FLIP_FAILED · $PARTIAL"
        front -> "$FRONT_NO_FLASH · $PARTIAL"
        unsupported -> "$UNSUPPORTED · $PARTIAL"
        // A generic error reuses the flip-failed text, so the user sees the same hint for error
        // and for flipFailed.
        error -> "$FLIP_FAILED · $PARTIAL"
        // torchOn matters only here. With isSfu true and the torch off, the SFU note is shown;
        // with the torch on, the result falls through to OEM_PARTIAL. Neither of these last two
        // branches appends PARTIAL.
        !torchOn && isSfu -> "$SFU_PARTIAL"
        else -> "$OEM_PARTIAL"
    }

    fun softPartial(): String = PARTIAL

    fun flipLabel(busy: Boolean): String =
        if (busy) FLIPPING else FLIP_LABEL

    /**
     * busy wins over torchOn, so torchLabel(busy = true, torchOn = true) yields "Torch…".
     */
    fun torchLabel(busy: Boolean, torchOn: Boolean): String = when {
        busy -> "$TORCH_LABEL…"
        torchOn -> TORCH_ON_LABEL
        else -> TORCH_LABEL
    }

    const val EMPTY =
        "Flip switches cameras · Torch needs rear flash when supported."

    /** Maps a raw error message to its soft tip; unknown messages fall back to the error tip. */
    fun softErrorTip(raw: String?): String = when {
        // A null message maps to the generic error tip, which shows the FLIP_FAILED text.
        raw == null -> softTip(error = true)
        // NOT_JOINED also mentions "flipping" but has its own tip below.
        raw == BUSY_FLIP ||
            (raw != NOT_JOINED && raw.contains("flipping", ignoreCase = true)) -> softTip(busyFlip = true)
        // Branch order also settles overlaps. A message that contains both "flipping" and a later
        // substring such as "rear camera" is read as busy flip. FLIPPING ("Flipping…") also lands
        // in the busy-flip branch through the case-insensitive "flipping" check.
        raw == BUSY_TORCH ||
            raw.contains("switching torch", ignoreCase = true) -> softTip(busyTorch = true)
        raw == EMPTY ||
            raw.contains("Flip switches", ignoreCase = true) -> softTip(idle = true)
        // Curly and straight apostrophes are both checked, so "isn't ready" written either way
        // maps to the empty-session tip.
        raw == EMPTY_SESSION ||
            raw.contains("isn’t ready", ignoreCase = true) ||
            raw.contains("isn't ready", ignoreCase = true) -> softTip(empty = true)
        raw == NOT_VIDEO -> softTip(notVideo = true)
        raw == NOT_JOINED -> softTip(notJoined = true)
        raw == CAMERA_OFF ||
            raw == CAMERA_OFF_TORCH -> softTip(cameraOff = true)
        raw == SHARE_FLIP ||
            raw == SHARE_TORCH ||
            raw.contains("screen shar", ignoreCase = true) -> softTip(share = true)
        raw == HOLD -> softTip(hold = true)
        raw == PIP -> softTip(pip = true)
        raw == MINI -> softTip(mini = true)
        raw == FLIP_FAILED ||
            raw.contains("Couldn’t flip", ignoreCase = true) ||
            raw.contains("Couldn't flip", ignoreCase = true) -> softTip(flipFailed = true)
        // FRONT_TORCH matches exactly and FRONT_NO_FLASH matches through "Front cameras", so both
        // give the front-camera tip.
        raw == FRONT_TORCH ||
            raw.contains("rear camera", ignoreCase = true) ||
            raw.contains("Front cameras", ignoreCase = true) -> softTip(front = true)
        // Any text not caught by this check or an earlier one falls to the error tip.
        raw == UNSUPPORTED ||
            raw.contains("not supported", ignoreCase = true) -> softTip(unsupported = true)
        else -> softTip(error = true)
    }
}
