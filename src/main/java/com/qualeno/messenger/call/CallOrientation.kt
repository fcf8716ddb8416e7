/*
 * Maps call UI state onto Android activity orientation settings and picture-in-picture aspect
 * ratios. applyLock and restoreDefault write Activity.requestedOrientation inside runCatching. A
 * failing write is therefore logged and turned into a result or ignored, rather than thrown to the
 * caller. The honesty methods supply fixed texts for states where a lock is not attempted.
 */
package com.qualeno.messenger.call

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.Log
import android.util.Rational

object CallOrientation {

    private const val TAG = "CallOrientation"

    fun isLandscape(configuration: Configuration): Boolean =
        configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Audio PiP stays 1:1; video uses 16:9 or 9:16 per current rotation.
     */
    fun pipAspectRatio(video: Boolean, landscape: Boolean): Rational =
        when {
            // The audio case is tested first, so landscape has no effect when video is false.
            !video -> Rational(1, 1)
            landscape -> Rational(16, 9)
            else -> Rational(9, 16)
        }

    fun applyLock(activity: Activity, locked: Boolean, preferLandscape: Boolean): ApplyResult =
        runCatching {
            if (locked) {
                // The sensor variants hold the lock to one orientation family while still letting
                // the device flip between its two landscape or two portrait directions.
                activity.requestedOrientation = if (preferLandscape) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            } else {
                // Unlocking ignores preferLandscape for the orientation itself, though it is still
                // passed to the result message.
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
            ApplyResult(
                ok = true,
                message = CallLandscapeHonesty.lockResultMessage(locked, preferLandscape),
            )
        }.getOrElse { e ->
            Log.w(TAG, "applyLock failed: ${e.message}")
            // The exception message may be null and is handed to humanizeLockError as is.
            ApplyResult(false, CallLandscapeHonesty.humanizeLockError(e.message))
        }

    fun restoreDefault(activity: Activity) {
        runCatching { activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED }
            .onFailure { e -> Log.w(TAG, "restoreDefault: ${e.message}") }
    }

    fun honestyForPip(): String =
        "Exit PiP before locking rotation."

    fun honestyForMinimized(): String =
        "Expand the call before locking rotation."

    fun honestyBusy(): String =
        "Orientation still updating…"

    fun honestyNoActivity(): String =
        "Can’t change orientation from this screen."

    fun honestyNotJoined(): String =
        "Join the call before locking rotation."

    data class ApplyResult(
        val ok: Boolean,
        val message: String?,
    )
}
