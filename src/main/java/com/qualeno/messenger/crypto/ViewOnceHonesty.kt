/*
 * Supplies fixed text for each view-once viewer situation, plus small resolvers that map flags,
 * download failure reasons or error text onto a BusyKind, a UiState or a hint. A caller typically
 * derives the state with resolveLockedState or resolveBusyKind, then picks the matching text
 * through busyHintFor or hintForFailReason. The object holds no state, and each function returns
 * the same output for the same input.
 */
package com.qualeno.messenger.crypto

/**
 * Reusable view-once viewer honesty hints — best-effort privacy, never pixel-perfect.
 */
object ViewOnceHonesty {

    const val HONESTY_BEST_EFFORT = "best_effort"

    const val LABEL_DISMISS = "Dismiss"

    fun emptyHint(): String =
        "View-once media unavailable — link missing or already gone. Retry won’t re-fetch from server."

    /**
     * Picks the decrypt wording when the media is encrypted and the plain opening wording
     * otherwise.
     */
    fun busyOpeningHint(encrypted: Boolean): String =
        if (encrypted) busyDecryptHint() else busyOpenHint()

    fun busyOpenHint(): String = "Opening view-once…"

    fun busyDecryptHint(): String = "Decrypting view-once…"

    fun busyClosingHint(): String = "Closing view-once — wiping local plaintext…"

    fun alreadyOpenedHint(): String =
        "Already opened — view-once media can’t be shown again on this device."

    fun errorHint(): String =
        "Couldn’t show view-once media. Retry uses the one-time link already issued (no second open)."

    fun errorMissingKeysHint(): String =
        "Missing media keys for view-once decrypt — wait for sync, then Retry open."

    fun errorNetworkHint(): String =
        "Network error opening view-once — check connection, then Retry open."

    fun errorDecryptHint(): String =
        "Couldn’t decrypt view-once media — Retry open while the one-time link is still valid."

    fun readyHint(): String =
        "Tap to open once — media wipes when you close (best-effort OS capture)."

    fun idleHint(): String = "View-once ready — tap to open once."

    fun waitingHint(): String =
        "Waiting for view-once media keys or link — stay on this screen or Retry open."

    fun emptyNoRetryHint(): String =
        "View-once unavailable — link missing or expired; Retry won’t fetch a new copy."

    fun softFailHint(): String =
        "View-once open failed softly — media not burned; Retry uses the same one-time link."

    fun openSuccessRequiredHint(): String =
        "Open must succeed before close wipes local plaintext — Retry if preview stayed blank."

    fun retryHint(): String =
        "Retry uses the one-time link already issued (no second open from server)."

    fun dismissHint(): String =
        "Dismissed open error — media not claimed opened or burned; Retry uses the same one-time link."

    fun notBurnedFootnote(): String =
        "No fake burn — server may still hold ciphertext until redact; local wipe is client-side only."

    fun expiredHint(): String =
        "View-once link expired or revoked — it can’t be opened again."

    fun screenshotHint(): String =
        "Screenshot notice is best-effort — OS may not notify this app."

    fun honestyFootnote(): String =
        "Best-effort privacy — OS may still allow screenshots; local plaintext is wiped when you close."

    /**
     * Selects which of the three busy messages busyHintFor returns.
     */
    enum class BusyKind { Open, Decrypt, Close }

    fun busyHintFor(kind: BusyKind): String =
        when (kind) {
            BusyKind.Open -> busyOpenHint()
            BusyKind.Decrypt -> busyDecryptHint()
            BusyKind.Close -> busyClosingHint()
        }

    /**
     * Retrying always wins and yields Open, even for encrypted media. Otherwise the result is
     * Decrypt exactly when encrypted is true, so loadingMedia does not change the outcome. For
     * example, encrypted=true and retrying=false gives Decrypt, while encrypted=true and
     * retrying=true gives Open.
     */
    fun resolveBusyKind(
        encrypted: Boolean = false,
        retrying: Boolean = false,
        loadingMedia: Boolean = false,
    ): BusyKind =
        when {
            retrying -> BusyKind.Open
            loadingMedia && encrypted -> BusyKind.Decrypt
            loadingMedia -> BusyKind.Open
            encrypted -> BusyKind.Decrypt
            else -> BusyKind.Open
        }

    fun partialOemHint(): String =
        "Some phones need permission to show view-once media — check app settings if preview stays blank."

    /**
     * Returns the same text as errorHint.
     */
    fun errorOpenFailedHint(): String = errorHint()

    fun noOsCaptureGuaranteeHint(): String =
        "OS may still capture view-once media — best-effort only; local wipe on close."

    /**
     * NO_URL and EMPTY share the empty hint. WAITING_MANUAL shows the decrypting busy text rather
     * than an error. A null reason is handled like UNKNOWN.
     */
    fun hintForFailReason(reason: E2eeMediaDownloader.FailReason?): String =
        when (reason) {
            E2eeMediaDownloader.FailReason.NO_URL,
            E2eeMediaDownloader.FailReason.EMPTY,
            -> emptyHint()
            E2eeMediaDownloader.FailReason.MISSING_KEYS -> errorMissingKeysHint()
            E2eeMediaDownloader.FailReason.DOWNLOAD -> errorNetworkHint()
            E2eeMediaDownloader.FailReason.BAD_CIPHER -> errorDecryptHint()
            E2eeMediaDownloader.FailReason.WAITING_MANUAL -> busyDecryptHint()
            E2eeMediaDownloader.FailReason.UNKNOWN,
            null,
            -> errorHint()
        }

    /**
     * The states that resolveLockedState can report for the locked viewer.
     */
    enum class UiState {
        Ready,
        Busy,
        Closing,
        Empty,
        Error,
        Consumed,
    }

    /**
     * The checks run in a fixed order: closing, then opening, then error text, then opened, then
     * Ready. An earlier flag hides every later one.
     */
    fun resolveLockedState(
        opening: Boolean,
        error: String?,
        opened: Boolean,
        closing: Boolean = false,
    ): UiState =
        when {
            closing -> UiState.Closing
            opening -> UiState.Busy
            // The error text is sorted into Empty or Error by case-insensitive substrings. For
            // example, emptyHint contains "link missing" and expiredHint contains "expired", so
            // both give Empty. errorNetworkHint and errorMissingKeysHint match none of the
            // substrings, so both give Error. Text containing "unavailable" counts as Empty only
            // when it does not also mention "keys".
            error.isNullOrBlank().not() ->
                if (
                    error!!.contains("already opened", ignoreCase = true) ||
                    error.contains("already gone", ignoreCase = true) ||
                    error.contains("link missing", ignoreCase = true) ||
                    error.contains("expired", ignoreCase = true) ||
                    error.contains("revoked", ignoreCase = true) ||
                    (error.contains("unavailable", ignoreCase = true) && !error.contains("keys", ignoreCase = true))
                ) {
                    UiState.Empty
                } else {
                    UiState.Error
                }
            // The opened flag is reached only when there is no closing, no opening and no
            // non-blank error.
            opened -> UiState.Consumed
            else -> UiState.Ready
        }

    /** Local plaintext is always expected to be wiped client-side on close. */
    fun clientWipeExpected(): Boolean = true

    /** OS-level capture blocking is never claimed. */
    fun osCaptureBlockedHonest(): Boolean = false
}
