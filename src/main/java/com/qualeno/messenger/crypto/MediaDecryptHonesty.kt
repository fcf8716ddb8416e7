/*
 * Provides fixed strings for the encrypted-media bubble, plus pure mappers that turn the
 * downloader's phase and FailReason, together with local flags, into a UiState, BusyKind or
 * ErrorKind. resolveUiState picks the bubble state by priority, and hintFor turns that state into
 * text, sending the four busy states through busyLabel. Because hintFor gives every Error the same
 * generic text, hintForFailReason and errorKindFor take the FailReason directly to give a finer
 * message or category. No state is kept between calls.
 */
package com.qualeno.messenger.crypto

/**
 * Honest client-side decrypt UI strings for encrypted media.
 * Decryption runs only on-device; no plaintext is shown when decrypt fails.
 */
object MediaDecryptHonesty {
    fun clientDecryptFootnote(): String =
        "Decrypted only on this device — server stores ciphertext, not media keys. Partial until live prove."

    fun emptyHint(): String =
        "Encrypted media unavailable — missing download link or empty file."

    fun busyDownloadHint(): String = "Downloading encrypted media…"
    fun busyDecryptHint(): String = "Decrypting media…"
    fun busyOpeningHint(): String = "Opening decrypted file…"
    fun busyRetryHint(): String = "Retrying download & decrypt…"

    fun idleHint(): String = "Encrypted media is ready — tap to download and decrypt."

    fun readyHint(): String = "Decrypted on this device — tap Open; server never held the media key."

    fun missingKeysHint(): String =
        "Can’t decrypt this media — keys aren’t on this device yet. Wait for sync, then Try again."

    fun networkHint(): String =
        "Couldn’t download encrypted media. Check your connection and Retry."

    fun badCipherHint(): String =
        "Couldn’t decrypt this file (wrong key or corrupted ciphertext). Retry decrypt if keys rotated."

    fun unknownHint(): String = "Couldn’t open encrypted media."

    fun retryHint(): String =
        "Retry download & decrypt on this device — server never held the media key."

    fun dismissHint(): String =
        "Dismissed decrypt error — ciphertext unchanged; no plaintext shown. Retry when ready."

    fun noPlaintextFootnote(): String =
        "No fake plaintext — fail keeps the bubble as ciphertext until decrypt succeeds on this device."

    fun partialLiveHint(): String =
        "Partial until live prove — on-device decrypt path; not Signal-grade streaming attachments."

    fun notMetaHint(): String =
        "Not Meta Cloud / WhatsApp Business attachment decrypt — on-device ciphertext only; Partial until live prove."

    fun noServerKeysHint(): String =
        "Server never holds media keys — decrypt only on-device; Empty/Busy/Error stay soft with Retry/Dismiss (Partial until live prove)."

    fun openFailedHint(): String =
        "Couldn’t open the decrypted file — Retry Open, or decrypt again if the temp file was cleared."

    fun waitingHint(): String =
        "Waiting for you to tap — encrypted media won’t auto-download on this connection."

    fun expiredUrlHint(): String =
        "Media download link missing or expired — ask the sender to resend if Retry fails."

    /**
     * These values parallel the four Busy* UiState values. busyHintFor and busyLabel return the
     * same string for each matching pair.
     */
    enum class BusyKind { Download, Decrypt, Open, Retry }

    fun busyHintFor(kind: BusyKind): String = when (kind) {
        BusyKind.Download -> busyDownloadHint()
        BusyKind.Decrypt -> busyDecryptHint()
        BusyKind.Open -> busyOpeningHint()
        BusyKind.Retry -> busyRetryHint()
    }

    /**
     * Opening outranks retrying, which outranks the download phase. Any phase other than
     * DOWNLOADING, including null, counts as Decrypt. For example, phase=null with both flags
     * false gives Decrypt.
     */
    fun resolveBusyKind(
        phase: E2eeMediaDownloader.Phase?,
        retrying: Boolean = false,
        opening: Boolean = false,
    ): BusyKind = when {
        opening -> BusyKind.Open
        retrying -> BusyKind.Retry
        phase == E2eeMediaDownloader.Phase.DOWNLOADING -> BusyKind.Download
        else -> BusyKind.Decrypt
    }

    enum class UiState {
        Idle,
        BusyDownloading,
        BusyDecrypting,
        BusyOpening,
        BusyRetry,
        Empty,
        Error,
        Ready,
    }

    /**
     * The order of checks matters. An open in progress comes first, then a decrypted URL yields
     * Ready even if loading or error is still set. For example, loading=true with
     * hasDecryptedUrl=true gives Ready. Loading with a null phase and no retry gives
     * BusyDecrypting. An error is considered only once loading is false.
     */
    fun resolveUiState(
        loading: Boolean,
        phase: E2eeMediaDownloader.Phase?,
        error: String?,
        failReason: E2eeMediaDownloader.FailReason?,
        hasDecryptedUrl: Boolean,
        opening: Boolean = false,
        retrying: Boolean = false,
    ): UiState = when {
        opening -> UiState.BusyOpening
        hasDecryptedUrl -> UiState.Ready
        loading && retrying -> UiState.BusyRetry
        loading && phase == E2eeMediaDownloader.Phase.DOWNLOADING -> UiState.BusyDownloading
        loading -> UiState.BusyDecrypting
        // A non-blank error string is required here. A failReason with a null error gives Idle, so
        // failReason=BAD_CIPHER, error=null, loading=false shows the tap-to-download hint.
        !error.isNullOrBlank() -> {
            // A missing URL or an empty file shows as Empty. Every other reason, including null,
            // shows as Error.
            val emptySource = failReason == E2eeMediaDownloader.FailReason.NO_URL ||
                failReason == E2eeMediaDownloader.FailReason.EMPTY
            if (emptySource) UiState.Empty else UiState.Error
        }
        else -> UiState.Idle
    }

    enum class ErrorKind {
        Empty,
        Network,
        MissingKeys,
        BadCipher,
        OpenFailed,
        Waiting,
        Unknown,
    }

    /**
     * This lists every FailReason plus null, with the same grouping as hintForFailReason. DOWNLOAD
     * is reported as Network, and NO_URL and EMPTY collapse into Empty.
     */
    fun errorKindFor(reason: E2eeMediaDownloader.FailReason?): ErrorKind = when (reason) {
        E2eeMediaDownloader.FailReason.NO_URL, E2eeMediaDownloader.FailReason.EMPTY -> ErrorKind.Empty
        E2eeMediaDownloader.FailReason.DOWNLOAD -> ErrorKind.Network
        E2eeMediaDownloader.FailReason.MISSING_KEYS -> ErrorKind.MissingKeys
        E2eeMediaDownloader.FailReason.BAD_CIPHER -> ErrorKind.BadCipher
        E2eeMediaDownloader.FailReason.WAITING_MANUAL -> ErrorKind.Waiting
        E2eeMediaDownloader.FailReason.UNKNOWN, null -> ErrorKind.Unknown
    }

    /**
     * The else branch lets any state be passed, so non-busy states receive the decrypting label
     * instead of failing.
     */
    fun busyLabel(state: UiState): String = when (state) {
        UiState.BusyDownloading -> busyDownloadHint()
        UiState.BusyDecrypting -> busyDecryptHint()
        UiState.BusyOpening -> busyOpeningHint()
        UiState.BusyRetry -> busyRetryHint()
        else -> busyDecryptHint()
    }

    /**
     * Error always yields the generic unknownHint. For the specific cause, a caller passes the
     * FailReason to hintForFailReason.
     */
    fun hintFor(state: UiState): String = when (state) {
        UiState.Empty -> emptyHint()
        UiState.Idle -> idleHint()
        UiState.Ready -> readyHint()
        UiState.Error -> unknownHint()
        UiState.BusyDownloading, UiState.BusyDecrypting,
        UiState.BusyOpening, UiState.BusyRetry -> busyLabel(state)
    }

    /**
     * A null reason is treated like UNKNOWN, so a caller without a reason still gets the generic
     * failure text.
     */
    fun hintForFailReason(reason: E2eeMediaDownloader.FailReason?): String = when (reason) {
        E2eeMediaDownloader.FailReason.MISSING_KEYS -> missingKeysHint()
        E2eeMediaDownloader.FailReason.BAD_CIPHER -> badCipherHint()
        E2eeMediaDownloader.FailReason.DOWNLOAD -> networkHint()
        E2eeMediaDownloader.FailReason.NO_URL, E2eeMediaDownloader.FailReason.EMPTY -> emptyHint()
        E2eeMediaDownloader.FailReason.WAITING_MANUAL -> waitingHint()
        E2eeMediaDownloader.FailReason.UNKNOWN, null -> unknownHint()
    }

    const val HONESTY_BEST_EFFORT = "best_effort"
    /**
     * This is a parameterless constant false, in line with partialLiveHint's statement that this
     * path is not streaming attachments.
     */
    fun streamingHonest(): Boolean = false
}
