/*
 * Supplies user-facing wording for disappearing-message timers and maps raw inputs to a UiState
 * that selects that wording. resolveChatState classifies a whole chat from its timer, busy flags,
 * save error and visible message count. resolveBadgeState classifies a single message from its
 * expiry timestamp. hintFor turns either result into a hint string, or null. The object holds no
 * state, and only resolveBadgeState depends on anything outside its arguments, because it reads
 * the current clock.
 */
package com.qualeno.messenger.crypto

import java.time.Duration
import java.time.Instant

/**
 * Honest wording and UI state for disappearing-message timers
 * (no false Done / instant-wipe language).
 */
object DisappearEnforceHonesty {

    const val HONESTY_BEST_EFFORT = "best_effort"

    /**
     * Off and Active come from both resolvers, ExpiredRemoving and InvalidExpires only from
     * resolveBadgeState, and the rest only from resolveChatState.
     */
    enum class UiState {
        Off,
        Active,
        BusySetting,
        BusyPruning,
        EmptyWhileOn,
        EmptyWhileOff,
        ExpiredRemoving,
        SetTimerError,
        InvalidExpires
    }

    fun enforceFootnote(): String =
        "Expired messages hide here and are deleted on the server soon after — not instant everywhere."

    fun emptyWhileOnHint(): String =
        "No visible messages. New ones will disappear after the timer — or they’ve already expired and been hidden."

    fun emptyWhileOffHint(): String =
        "No messages yet. Disappearing timer is off — messages stay until you delete them."

    fun busySettingHint(): String = "Updating disappearing timer…"

    fun setTimerFailedHint(): String =
        "Couldn’t update disappearing timer. Check your connection and Retry or Dismiss — the timer is not applied until save succeeds."

    fun retryHint(): String =
        "Timer update failed — tap Retry after your connection returns, or Dismiss. The timer is not applied until save succeeds."

    fun dismissHint(): String =
        "Dismiss clears this error tip — the last applied timer stays until a save succeeds."

    fun timerAppliedHonesty(): String =
        "A disappearing timer is applied only after the server confirms — clients must not invent an applied timer on a failed save."

    fun metaEnforceHonesty(): String =
        "Disappearing messages are Parlorline chat privacy only — this does not claim Meta / WhatsApp cloud disappear enforce Done."

    fun expiredRemovingHint(): String =
        "Expired · removing — hidden here; server purge follows shortly."

    fun invalidExpiresHint(): String =
        "Couldn’t read expire time for this message — it may still purge on the server."

    fun busyPruneHint(): String = "Hiding expired messages…"

    /** No instant-wipe claim. */
    fun instantWipeHonest(): Boolean = false

    /**
     * Branch order sets priority: busy flags beat an error, and an error beats every timer or
     * count state. For example, timerSeconds=30, settingBusy=false, setError="timeout" and
     * visibleMessageCount=0 give SetTimerError, not EmptyWhileOn. A zero or negative timer means
     * off, and a zero or negative count means empty.
     */
    fun resolveChatState(
        timerSeconds: Int,
        settingBusy: Boolean,
        setError: String?,
        visibleMessageCount: Int,
        pruning: Boolean = false
    ): UiState = when {
        settingBusy -> UiState.BusySetting
        pruning -> UiState.BusyPruning
        !setError.isNullOrBlank() -> UiState.SetTimerError
        // This must come before the plain Off check, otherwise an off timer with no messages would
        // resolve to Off and show no hint.
        timerSeconds <= 0 && visibleMessageCount <= 0 -> UiState.EmptyWhileOff
        timerSeconds <= 0 -> UiState.Off
        visibleMessageCount <= 0 -> UiState.EmptyWhileOn
        else -> UiState.Active
    }

    /**
     * A null or blank expiry means no timer (Off), unparseable text gives InvalidExpires, and any
     * expiry whose whole-second distance from now is zero or negative gives ExpiredRemoving.
     * Duration.seconds drops the fraction, so an expiry 0.4 s ahead already counts as expired.
     */
    fun resolveBadgeState(expiresAtIso: String?): UiState {
        if (expiresAtIso.isNullOrBlank()) return UiState.Off
        // A parse exception is caught and turned into InvalidExpires rather than thrown to the
        // caller.
        val expires = runCatching { Instant.parse(expiresAtIso) }.getOrNull()
            ?: return UiState.InvalidExpires
        return if (Duration.between(Instant.now(), expires).seconds <= 0) {
            UiState.ExpiredRemoving
        } else {
            UiState.Active
        }
    }

    /**
     * Off is the only state with no hint, and Active reuses the general footnote.
     */
    fun hintFor(state: UiState): String? = when (state) {
        UiState.BusySetting -> busySettingHint()
        UiState.BusyPruning -> busyPruneHint()
        UiState.SetTimerError -> setTimerFailedHint()
        UiState.EmptyWhileOn -> emptyWhileOnHint()
        UiState.EmptyWhileOff -> emptyWhileOffHint()
        UiState.ExpiredRemoving -> expiredRemovingHint()
        UiState.InvalidExpires -> invalidExpiresHint()
        UiState.Active -> enforceFootnote()
        UiState.Off -> null
    }
}
