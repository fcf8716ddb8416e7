package com.qualeno.messenger.call

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.WindowManager

/**
 * Lock-screen incoming call presentation helpers.
 *
 * - [prepareForIncoming] / [clearIncomingFlags] — attach showWhenLocked + keep screen on
 *   while the full-screen incoming activity is foreground.
 * - [softOemHonesty] / [canUseFullScreenIntent] — when auto full-screen UI may be blocked
 *   (keyguard locked, FSI off), show one honest line.
 * - [consumePendingAutoAnswer] — ties lock countdown auto-answer to a single UUID.
 * - Error humanization for accept/decline error strings.
 */
object IncomingCallPresentation {
    private const val TAG = "IncomingCallPresent"

    /**
     * Volatile so a UUID stored on one thread is seen by consumePendingAutoAnswer on another. Null
     * means no call is armed for auto-answer.
     */
    @Volatile
    var pendingAutoAnswerUuid: String? = null

    /** Returns true once if [uuid] is the pending auto-answer call, then clears it. */
    fun consumePendingAutoAnswer(uuid: String?): Boolean {
        // A null or blank id returns false before the comparison, so it can never consume a
        // pending value.
        if (uuid.isNullOrBlank()) return false
        if (pendingAutoAnswerUuid != uuid) return false
        // Clearing on a match makes the answer one-shot. For example, with "a1" pending,
        // consumePendingAutoAnswer("a1") returns true and a repeat call returns false.
        pendingAutoAnswerUuid = null
        return true
    }

    /**
     * Disarms auto-answer without checking which call was pending.
     */
    fun clearPendingAutoAnswer() {
        pendingAutoAnswerUuid = null
    }

    /** Add show-over-lock + turn-screen-on flags for the full-screen incoming activity. */
    fun prepareForIncoming(activity: Activity) {
        try {
            // On API 27 and above, the activity methods replace the window flags used below that
            // level. Only the older path also asks for FLAG_DISMISS_KEYGUARD.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(true)
                activity.setTurnScreenOn(true)
            } else {
                @Suppress("DEPRECATION")
                activity.window.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
            }
            // Added after both branches so the newer path also keeps the screen on.
            // clearIncomingFlags removes this same flag.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The keyguard dismissal is requested with a null callback, so its outcome is not
            // observed here.
            val km = activity.getSystemService(KeyguardManager::class.java)
            if (km != null) {
                km.requestDismissKeyguard(activity, null)
            }
            Log.i(TAG, "Prepared activity for lock-screen incoming call")
        } catch (e: Throwable) {
            Log.w(TAG, "prepareForIncoming: ${e.message}")
        }
    }

    /**
     * Reverses prepareForIncoming by clearing keep-screen-on and, on API 27 and above,
     * show-when-locked and turn-screen-on. Below that level the other window flags added there
     * stay set. Errors are ignored.
     */
    fun clearIncomingFlags(activity: Activity) {
        try {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(false)
                activity.setTurnScreenOn(false)
            }
        } catch (_: Throwable) {
        }
    }

    /** Whether the platform currently allows auto full-screen notifications (incl. over lock). */
    fun canUseFullScreenIntent(context: Context): Boolean {
        // Before Android 14, full-screen intents are treated as always allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true
        return try {
            val nm = context.getSystemService(NotificationManager::class.java)
            (nm?.canUseFullScreenIntent() == true)
        } catch (_: Throwable) {
            true
        }
    }

    /** Open the full-screen intent settings (Android 14+), falling back to app details. */
    fun openFullScreenIntentSettings(context: Context): Boolean {
        // Returns false below Android 14 without opening anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return false
        return try {
            val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
                // The package URI points the settings screen at this app's own entry.
                data = Uri.parse("package:${context.packageName}")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            true
        } catch (_: Throwable) {
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.parse("package:${context.packageName}")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                true
            } catch (_: Throwable) {
                false
            }
        }
    }

    /**
     * One-line honesty for incoming lock-screen / auto-launch gaps.
     * Null when nothing useful to say (FSI allowed and keyguard not locked).
     */
    fun softOemHonesty(context: Context): String? {
        // Four outcomes: blocked and locked passes both flags, blocked alone passes fsiLimited,
        // locked alone passes lockOem, and allowed and unlocked returns null.
        val allowed = canUseFullScreenIntent(context)
        val locked = try {
            val km = context.getSystemService(KeyguardManager::class.java)
            km?.isKeyguardLocked == true
        } catch (_: Throwable) {
            false
        }
        return when {
            !allowed && locked -> CallIncomingFsiHonesty.softTip(fsiLimited = true, lockOem = true)
            !allowed -> CallIncomingFsiHonesty.softTip(fsiLimited = true)
            locked -> CallIncomingFsiHonesty.softTip(lockOem = true)
            else -> null
        }
    }

    /**
     * These are user-facing status and fallback strings. The humanize functions return
     * HONESTY_ACCEPT_FAILED, HONESTY_DECLINE_FAILED and HONESTY_PERMS directly.
     */
    const val HONESTY_FSI_LIMITED =
        "Incoming call — use the notification if Answer isn't shown."
    const val HONESTY_LOCK_OEM =
        "Incoming call — use the notification if Answer isn't shown."
    const val HONESTY_AUTO_ANSWER = "Answering…"
    const val HONESTY_LOADING = "Connecting…"
    const val HONESTY_ANSWERING = "Answering…"
    const val HONESTY_DECLINING = "Declining…"
    const val HONESTY_BUSY = "Still handling that…"
    const val HONESTY_ACCEPT_FAILED = "Couldn't answer — try again."
    const val HONESTY_DECLINE_FAILED = "Couldn't decline — try again."
    const val HONESTY_NO_UUID = "Call isn't ready yet — try again."
    const val HONESTY_PERMS = "Allow mic/camera when prompted."

    /** Humanize accept failures; secure-connection messages pass through as-is. */
    fun acceptHumanize(raw: String?): String {
        // Null, empty or whitespace-only input gives the generic accept failure. Otherwise the
        // trimmed text is matched case-insensitively.
        val m = raw?.trim()?.takeIf { it.isNotBlank() } ?: return HONESTY_ACCEPT_FAILED
        // The first matching branch wins. For example, "VPN secure link blocked" is passed
        // through, "Network unreachable" becomes the network error, "permission denied" gives
        // HONESTY_PERMS, and "HTTP 401" asks to sign in.
        return when {
            // Secure-connection text is shown as-is, cut to at most 160 characters.
            m.contains("Secure connection failed", ignoreCase = true) ||
                m.contains("VPN/network blocked", ignoreCase = true) ||
                m.contains("turn off VPN", ignoreCase = true) ||
                m.contains("Private DNS", ignoreCase = true) ||
                (m.contains("VPN", ignoreCase = true) && m.contains("secure", ignoreCase = true)) -> m.take(160)
            m.contains("Unable to resolve", ignoreCase = true) ||
                m.contains("Failed to connect", ignoreCase = true) ||
                (m.contains("network", ignoreCase = true) && !m.contains("VPN", ignoreCase = true)) ->
                "Network error — check connection, then Answer again."
            m.contains("permission", ignoreCase = true) -> HONESTY_PERMS
            m.contains("401", ignoreCase = true) || m.contains("unauth", ignoreCase = true) ->
                "Sign in again to answer this call."
            // Checked after the 401 branch, so "401, call ended" yields the sign-in message rather
            // than the ended one.
            m.contains("ended", ignoreCase = true) || m.contains("missed", ignoreCase = true) ||
                m.contains("404", ignoreCase = true) -> "This call already ended."
            else -> m.take(160)
        }
    }

    /**
     * Uses the same trimming and secure-connection pass-through as acceptHumanize but checks fewer
     * cases. "Failed to connect", permission, 401 and "missed" texts fall through to the capped
     * raw message.
     */
    fun declineHumanize(raw: String?): String {
        val m = raw?.trim()?.takeIf { it.isNotBlank() } ?: return HONESTY_DECLINE_FAILED
        return when {
            m.contains("Secure connection failed", ignoreCase = true) ||
                m.contains("VPN/network blocked", ignoreCase = true) ||
                m.contains("turn off VPN", ignoreCase = true) ||
                m.contains("Private DNS", ignoreCase = true) ||
                (m.contains("VPN", ignoreCase = true) && m.contains("secure", ignoreCase = true)) -> m.take(160)
            m.contains("Unable to resolve", ignoreCase = true) ||
                (m.contains("network", ignoreCase = true) && !m.contains("VPN", ignoreCase = true)) ->
                "Network error — try Decline again."
            // Only "ended" or "404" map here, and "missed" is not checked.
            m.contains("ended", ignoreCase = true) || m.contains("404", ignoreCase = true) ->
                "Call already ended."
            else -> m.take(160)
        }
    }
}
