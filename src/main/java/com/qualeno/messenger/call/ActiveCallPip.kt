/*
 * Coordinates picture-in-picture entry for a call and the tips shown around it. register and
 * unregister hold one entry handler, which tryEnterFromLeaveHint calls with the leaving activity;
 * with no handler it returns false. Both builders take their aspect ratio from
 * CallOrientation.pipAspectRatio. One always turns auto-enter off, and the other takes the flag.
 * preflightHonesty and softTip turn call state into a tip string or null.
 */
package com.qualeno.messenger.call

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build

/** Picture-in-picture orchestration + honest tips. */
object ActiveCallPip {
    // Honesty strings
    const val HONESTY_BUSY = "Still switching PiP / mini player…"
    const val HONESTY_EXPANDING = "Returning to call…"
    const val HONESTY_EXPAND = "Tap Expand or the bar to return to the call."
    const val HONESTY_NOT_JOINED = "Join the call before minimizing."
    const val HONESTY_NO_ACTIVITY = "Can't open PiP — call window missing."
    const val HONESTY_AUDIO_MINI = "Audio call · in-app mini player (system PiP often limited)."
    const val HONESTY_API_LOW = "System PiP needs Android 8+ — using in-app mini player."
    const val HONESTY_ALREADY_PIP = "Already in picture-in-picture."
    const val HONESTY_ALREADY_MINI = "Already minimized — tap Expand to return."
    const val HONESTY_OEM_REFUSED = "System PiP refused — in-app mini player (OEM Partial)."
    const val HONESTY_SHARE = "Screen share + PiP may black-frame on some OEMs — stop share first if needed."
    const val HONESTY_PIP_SOFT = "PiP is best-effort · OEMs may block — mini player is the reliable fallback."
    const val HONESTY_PARTIAL =
        "PiP / mini · Partial until OEM PiP live prove · not WhatsApp / WA call parity"

    /**
     * Reports whether system PiP was entered or the in-app mini player was used, with an optional
     * tip to show.
     */
    data class EnterResult(
        val enteredPip: Boolean,
        val usedMiniPlayer: Boolean,
        val message: String?,
    )

    /**
     * Volatile so a handler registered on one thread is seen by the thread that calls
     * tryEnterFromLeaveHint. Only one handler is held, and a new register replaces it.
     */
    @Volatile
    private var enterHandler: ((Activity) -> Boolean)? = null

    fun register(handler: (Activity) -> Boolean) {
        enterHandler = handler
    }

    fun unregister(handler: (Activity) -> Boolean) {
        // This compares by identity, so an older owner that unregisters after a newer register
        // leaves the newer handler in place.
        if (enterHandler === handler) enterHandler = null
    }

    /** Meant for [android.app.Activity.onUserLeaveHint]. */
    fun tryEnterFromLeaveHint(activity: Activity): Boolean =
        enterHandler?.invoke(activity) == true

    /** Aspect ratio from [CallOrientation]; auto-enter stays off. */
    fun buildParams(
        video: Boolean = true,
        landscapeLocked: Boolean = false,
    ): PictureInPictureParams {
        val ratio = CallOrientation.pipAspectRatio(video, landscapeLocked)
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(ratio)
        // setAutoEnterEnabled exists only from Android 12 (API 31), so older versions skip the
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(false)
        }
        return builder.build()
    }

    /** Auto-enter flag is applied on Android 12+. */
    fun buildParamsAutoEnter(
        autoEnter: Boolean,
        video: Boolean = true,
        landscapeLocked: Boolean = false,
    ): PictureInPictureParams {
        val ratio = CallOrientation.pipAspectRatio(video, landscapeLocked)
        val builder = PictureInPictureParams.Builder().setAspectRatio(ratio)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(autoEnter)
        }
        return builder.build()
    }

    /** Synchronous preflight — tips when PiP cannot run. */
    fun preflightHonesty(
        videoEnabled: Boolean,
        sdkInt: Int = Build.VERSION.SDK_INT,
    ): String? = when {
        // The SDK check runs first. For example, sdkInt 25 with videoEnabled false returns
        // HONESTY_API_LOW, not the audio tip.
        sdkInt < Build.VERSION_CODES.O -> HONESTY_API_LOW
        !videoEnabled -> HONESTY_AUDIO_MINI
        else -> null
    }

    /**
     * The flags pass by position, and softPipTip expects idle right after empty, not in this
     * method's own order. Reordering either list would swap flags without any error.
     */
    fun softTip(
        empty: Boolean = false,
        busy: Boolean = false,
        error: Boolean = false,
        oem: Boolean = false,
        expanding: Boolean = false,
        soft: Boolean = false,
        idle: Boolean = false,
        notJoined: Boolean = false,
        alreadyMini: Boolean = false,
        alreadyPip: Boolean = false,
        share: Boolean = false,
    ): String? = CallIcePipHonesty.softPipTip(
        empty,
        idle,
        busy,
        error,
        oem,
        expanding,
        soft,
        notJoined,
        alreadyMini,
        alreadyPip,
        share,
    )
}
