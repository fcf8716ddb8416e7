/*
 * Holds the app-lock idle-timeout rules and the fixed user-facing text for the lock screens and
 * settings. normalizeTimeout snaps any stored or requested value onto one of the allowed options,
 * and timeoutLabel, shouldRequireUnlock and lockScreenSubtitle all go through it, so they agree on
 * the effective timeout. The remaining functions return constant strings, and unlockErrorWithTip
 * combines a system message with the failure tip.
 */
package com.qualeno.messenger.data

import kotlin.math.abs

/**
 * Honest client copy + idle rules for app-lock.
 */
object AppLockPolicy {
    /**
     * Allowed idle timeouts in seconds, in ascending order; 0 means lock as soon as the app is
     * left. The order decides ties in normalizeTimeout.
     */
    val TIMEOUT_OPTIONS_SECONDS = listOf(0, 60, 300, 900, 1800, 3600)

    /**
     * Negative input is clamped to 0 first, so it always maps to the 0 option.
     */
    fun normalizeTimeout(seconds: Int): Int {
        val safe = seconds.coerceAtLeast(0)
        // An exact match wins; otherwise the nearest option by absolute distance is chosen, e.g.
        // 100 gives 60 (distance 40 vs 200) and 7200 gives 3600. On a tie minBy keeps the earlier,
        // smaller option, so 30 gives 0.
        return TIMEOUT_OPTIONS_SECONDS.firstOrNull { it == safe }
            ?: TIMEOUT_OPTIONS_SECONDS.minBy { abs(it - safe) }
    }

    /**
     * Labels the normalized value, so 100 seconds reads "After 1 minute".
     */
    fun timeoutLabel(seconds: Int): String = when (normalizeTimeout(seconds)) {
        0 -> "Immediately"
        60 -> "After 1 minute"
        300 -> "After 5 minutes"
        900 -> "After 15 minutes"
        1800 -> "After 30 minutes"
        3600 -> "After 1 hour"
        else -> {
            val safe = seconds.coerceAtLeast(0)
            when {
                safe < 60 -> "After ${safe}s"
                else -> "After ${safe / 60} minutes"
            }
        }
    }

    /**
     * Returns true once the time away reaches the normalized limit, inclusively: with 300 seconds,
     * 299999 ms stays unlocked and 300000 ms locks. A timeout of 0 locks on any non-negative
     * absence.
     */
    fun shouldRequireUnlock(awayMs: Long, timeoutSeconds: Int): Boolean {
        // A negative away time never forces an unlock.
        if (awayMs < 0) return false
        // The 1000L widens the product to Long so it compares directly with awayMs.
        val limitMs = normalizeTimeout(timeoutSeconds) * 1000L
        return awayMs >= limitMs
    }

    /**
     * The label is lowercased so it fits mid-sentence; for example, 900 gives "QualeNo locks
     * after 15 minutes away."
     */
    fun lockScreenSubtitle(timeoutSeconds: Int): String {
        // The trailing underscore keeps the name apart from the when keyword.
        val when_ = timeoutLabel(timeoutSeconds).lowercase()
        // Branches on the raw argument: zero or negative picks the leave-the-app wording, and any
        // positive value uses the lowercased label.
        return if (timeoutSeconds <= 0) {
            "QualeNo locks as soon as you leave the app. Unlock with biometric or device PIN / pattern."
        } else {
            "QualeNo locks $when_ away. Unlock with biometric or device PIN / pattern."
        }
    }

    /**
     * This and the following functions take no parameters and return fixed English copy for
     * callers to show as-is.
     */
    fun gateHonesty(): String =
        "Device credential only — not a separate QualeNo PIN. App lock is local to this phone (not server-synced). Meta Cloud: not connected."

    fun localOnlyHonesty(): String =
        "App lock stays on this device. It does not sync to other phones or to QualeNo servers."

    fun pinHonesty(): String =
        "Uses your device biometric or screen lock — not a custom in-app PIN."

    fun metaHonesty(): String =
        "Meta Cloud: not connected"

    fun storageHonesty(): String =
        "Preference stored in encrypted app storage on device (falls back to local prefs if encryption init fails)."

    fun busyHint(): String =
        "Confirming with biometric…"

    fun unavailableError(): String =
        "Unlock unavailable on this screen"

    fun emptyHint(): String =
        "App lock is off on this phone. QualeNo has no server-side lock flag to turn on for you."

    fun enableDescription(): String =
        "Lock QualeNo after you leave the app. Unlock with biometric or device PIN — local to this device."

    fun disableConfirmBody(): String =
        "Anyone who opens QualeNo on this device will see your chats without biometric or device PIN. Per-chat locks are unchanged. App lock was never synced to the server."

    fun enableHonesty(): String =
        "Enabling confirms with your device biometric or screen lock — not a QualeNo PIN enrollment."

    fun disableHonesty(): String =
        "Disabling also requires device credential confirm. Chat locks stay separate."

    fun unlockFailureTip(): String =
        "Unlock failed — tap Retry or use device PIN / pattern, or Dismiss to clear this tip. OEM biometric quirks vary by phone (Partial)."

    fun oemPartialHonesty(): String =
        "Fingerprint / face unlock depends on the OEM BiometricPrompt path — held Partial until proven on your device."

    fun enableBusyHint(): String =
        "Confirming enable with biometric…"

    fun disableBusyHint(): String =
        "Confirming disable with biometric…"

    fun unlockBusyHint(): String =
        "Waiting for biometric or device PIN…"

    /**
     * Trims the system message; a null or blank one leaves just the tip, otherwise the two are
     * joined with a middle dot, e.g. "Too many attempts · Unlock failed — …".
     */
    fun unlockErrorWithTip(systemMessage: String?): String {
        val sys = systemMessage?.trim().orEmpty()
        val tip = unlockFailureTip()
        return if (sys.isNotBlank()) "$sys · $tip" else tip
    }

    fun metaPrivacyHonesty(): String =
        "App lock is QualeNo on-device biometric / screen lock — not Meta / WhatsApp Cloud app lock."

    fun retryHint(): String =
        "Unlock or toggle failed — tap Retry, or use device PIN / pattern, or Dismiss to clear this tip (app stays locked / prefs unchanged). OEM path stays Partial."

    fun errorHint(): String =
        "Could not confirm app lock with biometric. Check device credential and Retry or Dismiss — lock prefs stay on this phone only."

    fun chatLockSeparateHonesty(): String =
        "App lock covers the whole app; chat lock is per-conversation and separate."

    fun dismissHint(): String =
        "Dismiss clears this error tip — the app stays locked (or prefs unchanged) until biometric / PIN succeeds."

    fun loadBusyHint(): String =
        "Loading app-lock privacy tips…"

    fun emptyTimeoutHint(): String =
        "Choose how soon QualeNo locks after you leave. Immediately = lock on return from background."

    fun gateEnforceHonesty(): String =
        "Unlock is only after BiometricPrompt / device PIN succeeds — this does not claim app unlock enforce is Done on every OEM path."

    fun successHonesty(): String =
        "Enable / disable / unlock success is only after device credential confirms — clients must not invent unlocked state on a failed prompt."

    fun enableDismissHint(): String =
        "Dismiss clears this enable tip — app lock stays off until biometric / PIN confirm succeeds."

    fun disableDismissHint(): String =
        "Dismiss clears this disable tip — app lock stays on until biometric / PIN confirm succeeds."

    fun unlockDismissHint(): String =
        "Dismiss clears this unlock tip — the app stays locked; clients must not invent an unlocked session."

    fun metaEnforceHonesty(): String =
        "App lock is QualeNo on-device biometric / screen lock only — this does not claim Meta / WhatsApp Cloud app-lock enforce Done."

    fun unlockSuccessHonesty(): String =
        "Session unlock is only after BiometricPrompt / device PIN succeeds — clients must not invent an unlocked app on a failed prompt."

    fun privacyAppliedHonesty(): String =
        "App-lock enable / disable is applied only after device biometric / PIN confirms — clients must not invent a lock preference change on a failed prompt."

    fun unlockNotAppliedHonesty(): String =
        "Unlock is not applied until BiometricPrompt / device PIN succeeds — Retry or Dismiss keeps the app locked until then."

    fun softEmptyHonesty(): String =
        "Empty app-lock tips are soft guidance only — they do not claim OEM unlock Done or Meta Cloud app-lock sync."

    fun syncSuccessHonesty(): String =
        "Enable / disable / unlock success is only after device credential confirms — clients must not invent unlocked state or synced lock prefs on failure."
}
