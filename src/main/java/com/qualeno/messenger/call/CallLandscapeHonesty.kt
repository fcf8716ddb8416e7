/*
 * Provides the text shown for call-screen orientation and rotation-lock state, built from the
 * constants at the bottom of the object. statusLine picks a line from the landscape and locked
 * flags, and softTip appends both foldable caveats to it. lockResultMessage reports the result of
 * a lock toggle, and humanizeLockError turns a raw lock error into a short message.
 */
package com.qualeno.messenger.call

/**
 * Honest copy for orientation lock / landscape controls.
 * Does **not** claim every fold, multi-window, or OEM rotation override.
 */
object CallLandscapeHonesty {

    const val FOLDABLE_SOFT: String =
        "Fold / flip / multi-window may ignore Lock rot — best-effort only"

    /**
     * Within each orientation, locked wins, and the last unlocked-portrait text has the same
     * wording as PORTRAIT_SOFT.
     */
    fun statusLine(landscape: Boolean, locked: Boolean): String = when {
        landscape && locked -> LANDSCAPE_LOCKED
        landscape -> LANDSCAPE_SOFT
        locked -> EMPTY_PORTRAIT
        else -> "Portrait · rotate freely · Lock rot optional"
    }

    /** Status line plus foldable / OEM rotation caveats. */
    fun softTip(landscape: Boolean, locked: Boolean): String {
        val base = statusLine(landscape, locked)
        return "$base · $FOLDABLE_SOFT · $FOLDABLE_PARTIAL"
    }

    /**
     * When the lock is off, preferLandscape is ignored and UNLOCKED is returned.
     */
    fun lockResultMessage(locked: Boolean, preferLandscape: Boolean): String = when {
        !locked -> UNLOCKED
        preferLandscape -> LOCKED_LANDSCAPE
        else -> LOCKED_PORTRAIT
    }

    /**
     * Null or blank input gives LOCK_FAILED. A message mentioning SecurityException or blocked,
     * such as "java.lang.SecurityException: denied", gives the OEM message. Anything else is
     * trimmed, cut to 120 characters and appended.
     */
    fun humanizeLockError(raw: String?): String {
        val s = raw?.trim().orEmpty()
        return when {
            s.isBlank() -> LOCK_FAILED
            s.contains("SecurityException", ignoreCase = true) ||
                s.contains("blocked", ignoreCase = true) ->
                "Orientation change blocked on this OEM · $FOLDABLE_PARTIAL"
            else -> "Couldn’t change orientation — ${s.take(120)}"
        }
    }

    /**
     * These are compile-time constants, so the functions above can use them even though they are
     * declared later.
     */
    const val LANDSCAPE_SOFT: String = "Landscape · swipe controls if needed"

    const val EMPTY_PORTRAIT: String =
        "Portrait · Lock rot keeps this orientation (OEM may override)"

    const val PORTRAIT_SOFT: String = "Portrait · rotate freely · Lock rot optional"

    const val LOCKED_PORTRAIT: String =
        "Rotation locked to portrait · some OEMs may still rotate"

    const val LANDSCAPE_LOCKED: String =
        "Landscape · rotation locked (OEM may override)"

    const val UNLOCKED: String =
        "Rotation unlocked · follows device (OEM limits apply)"

    const val LOCKED_LANDSCAPE: String =
        "Rotation locked to landscape · some OEMs may still rotate"

    const val LOCK_FAILED: String = "Couldn’t change orientation on this device."

    const val BUSY: String = "Orientation still updating…"

    const val NO_ACTIVITY: String = "Can’t change orientation from this screen."

    const val PIP: String = "Exit PiP before locking rotation."

    const val MINI: String = "Expand the call before locking rotation."

    const val NOT_JOINED: String = "Join the call before locking rotation."

    const val LABEL_UNLOCK: String = "Unlock rot"
    const val LABEL_LOCK: String = "Lock rot"
    const val BUSY_LABEL: String = "Orient…"

    const val PIP_ASPECT_SOFT: String =
        "PiP aspect follows portrait/landscape · system PiP rules still apply"

    const val FOLDABLE_PARTIAL: String = "Foldable / multi-window / OEM rotation · Partial until live prove"
}
