/*
 * Holds fixed user-facing strings for a key-change warning banner, plus small pure functions that
 * choose among them. resolveState turns the caller's flags into one of five UiState values,
 * checking them in a fixed priority order. hintFor and showsRetryCta then read that state to pick
 * the banner text and decide whether Retry appears. Separately, classifyError sorts a raw error
 * message into Network or Unknown by keyword, and hintForError turns that into text. Nothing is
 * stored, so each call depends only on its arguments.
 */
package com.qualeno.messenger.crypto

object KeyChangeRecoveryHonesty {
    const val HONESTY_BEST_EFFORT = "best_effort"

    fun emptyHint(): String =
        "Key-change recovery unavailable — peer identity key isn’t loaded yet. Open the chat again after keys sync."

    fun busyAcceptHint(): String = "Accepting new key…"
    fun busyResetHint(): String = "Resetting encryption session…"
    fun busyVerifyHint(): String = "Opening safety number compare…"
    fun busyReverifyHint(): String = "Re-verifying after key change — opening safety number…"
    fun busyRetryHint(): String = "Retrying key-change Verify…"

    fun errorAcceptHint(): String =
        "Couldn’t sync Accept to the server — key was trusted on this device only. Check connection and try again."

    fun errorResetHint(): String =
        "Couldn’t reset the encryption session. Check your connection and try again."

    fun errorGenericHint(): String =
        "Key-change recovery failed. Verify safety number when you can, then retry Reset or Accept."

    fun errorBannerHint(): String =
        "Key-change banner action failed — Retry Verify, or Reset session if messages won’t decrypt."

    fun networkErrorHint(): String =
        "Couldn’t reach key-change recovery. Check your connection and Retry Verify."

    fun retryHint(): String =
        "Retry Verify — Accept trusts the new key locally; it does not mean the session is fully healed."

    fun enforceFootnote(): String =
        "Advisory only — accepting a key does not block sends; compare in person when you can. Partial until live prove."

    fun notHealedFootnote(): String =
        "Not a full heal — Accept/Reset are advisory steps; old undelivered ciphertext may still fail until you re-verify."

    fun partialLiveHint(): String =
        "Partial until live prove — advisory Accept/Reset only; not Signal forced re-verify."

    fun emptyNoRetryHint(): String =
        "Empty — peer identity key missing; Retry cannot invent a key-change Accept path from the server."

    fun softFailHint(): String =
        "Soft fail — Retry Verify when keys/network recover; Empty means peer key not on this device yet (not healed)."

    fun dismissHint(): String =
        "Dismissed without Accept — warning may return until you verify and Accept (advisory)."

    fun completeHint(): String =
        "Accepted on this account — still compare safety numbers in person; session is not claimed fully healed."

    fun reverifyAfterResetHint(): String =
        "Session reset — compare the new safety number next, then Accept when numbers match."

    fun verifyFirstHint(): String =
        "Verify first — compare the new safety number before Accept (advisory; sends are not blocked)."

    fun bannerEmptyHint(): String =
        "Key-change warning shown, but peer key isn’t loaded — wait for sync, then Retry Verify."

    fun bannerBusyHint(): String = "Key-change recovery in progress…"

    fun bannerActiveHint(): String =
        "Security code changed — Verify, then Reset if needed, then Accept (advisory; not fully healed)."

    fun compareMismatchHint(): String =
        "Numbers don’t match after key change — do not Accept until you verify in person."

    /**
     * Only resolveState produces these values, and hintFor and showsRetryCta read them; Idle is
     * the one state with no banner text.
     */
    enum class UiState { Empty, Busy, Error, Active, Idle }

    enum class BusyKind { Accept, Reset, Verify, Reverify, Retry }

    enum class ErrorKind { Network, Unknown }

    /**
     * Matching is by lowercase substring, so case does not matter. For example,
     * "SocketTimeoutException" becomes "sockettimeoutexception", which contains "timeout", so it
     * is Network. "HTTP 503" contains "http", so it is also Network. Null or blank input falls to
     * Unknown.
     */
    fun classifyError(error: String?): ErrorKind {
        // orEmpty turns a null message into "", which the blank check below catches before any
        // keyword test.
        val msg = error?.lowercase().orEmpty()
        return when {
            msg.isBlank() -> ErrorKind.Unknown
            msg.contains("network") || msg.contains("timeout") || msg.contains("connect") ||
                msg.contains("unreachable") || msg.contains("http") || msg.contains("unable to resolve") ||
                msg.contains("failed to connect") -> ErrorKind.Network
            else -> ErrorKind.Unknown
        }
    }

    /**
     * Unknown shows the banner-level error text, not errorGenericHint, so a message with no
     * network keyword still suggests Retry Verify or Reset.
     */
    fun hintForError(kind: ErrorKind): String = when (kind) {
        ErrorKind.Network -> networkErrorHint()
        ErrorKind.Unknown -> errorBannerHint()
    }

    fun busyHintFor(kind: BusyKind): String = when (kind) {
        BusyKind.Accept -> busyAcceptHint()
        BusyKind.Reset -> busyResetHint()
        BusyKind.Verify -> busyVerifyHint()
        BusyKind.Reverify -> busyReverifyHint()
        BusyKind.Retry -> busyRetryHint()
    }

    /**
     * The branches are checked top to bottom and the first match wins, so a busy action hides an
     * error string that is still set. For example, visible=true, peerKeyPresent=false, busy=false
     * and error=null gives Empty. The same flags with error="boom" give Error.
     */
    fun resolveState(
        keyChangeVisible: Boolean,
        peerIdPresent: Boolean,
        peerKeyPresent: Boolean,
        busy: Boolean,
        error: String?,
    ): UiState = when {
        busy -> UiState.Busy
        // Error is chosen even when the key-change banner is not visible, because this check comes
        // before any visibility test.
        !error.isNullOrBlank() -> UiState.Error
        // A missing peer id or a missing peer key is enough for Empty. The peer flags matter only
        // once the warning is visible.
        keyChangeVisible && (!peerIdPresent || !peerKeyPresent) -> UiState.Empty
        keyChangeVisible -> UiState.Active
        else -> UiState.Idle
    }

    /**
     * Every Error maps to the same banner text whatever its cause. For network-specific wording,
     * callers use classifyError and hintForError.
     */
    fun hintFor(state: UiState): String? = when (state) {
        UiState.Empty -> bannerEmptyHint()
        UiState.Busy -> bannerBusyHint()
        UiState.Error -> errorBannerHint()
        UiState.Active -> verifyFirstHint()
        UiState.Idle -> null
    }

    /**
     * The when expression lists every UiState with no else branch, so adding a state forces this
     * mapping to be updated before the code compiles. Only Empty and Error offer Retry.
     */
    fun showsRetryCta(state: UiState): Boolean =
        when (state) {
            UiState.Empty, UiState.Error -> true
            UiState.Busy, UiState.Active, UiState.Idle -> false
        }

    /** Always false: no forced Verify modal / Signal re-verify lock. */
    fun forcedVerifyHonest(): Boolean = false
}
