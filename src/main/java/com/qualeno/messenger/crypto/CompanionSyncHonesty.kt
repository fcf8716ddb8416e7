/*
 * Maps the results of a companion session-blob sync to UI states and message text. classifyError
 * sorts a raw error string into an ErrorKind, resolveAfterPull and resolveEmptyKind turn pull
 * counts and flags into a UiState or EmptyKind, and hintFor, hintForError, hintForEmpty and
 * busyLabel map each enum value to one of the fixed strings. Nothing here keeps state, so calls
 * can come in any order.
 */
package com.qualeno.messenger.crypto

/**
 * Honest UX for companion E2EE session / opaque-blob sync.
 *
 * Scope: opaque session blobs only — **not** full WA Web / Signal multi-device mirror.
 * Never server plaintext keys.
 */
object CompanionSyncHonesty {
    const val HONESTY_OPAQUE = "opaque_blobs"

    enum class UiState { Idle, Busy, Empty, Error, RecoveryNeeded, Ok, Partial, WaitingPrimary }
    enum class BusyKind { Pulling, Applying, RefreshingStatus, Retry }
    enum class EmptyKind {
        NeverSynced,
        NoBlobs,
        DeviceFilter,
        NoCompanions,
    }

    enum class ErrorKind {
        Network,
        Timeout,
        Unauthorized,
        ApplyFailed,
        Unknown,
    }

    fun footnote(): String =
        "Opaque E2EE session blobs only — not full chat history. Server never holds plaintext keys. " +
            "Partial until live prove."

    fun busyHint(): String =
        "Syncing companion sessions…"

    fun busyPullingHint(): String =
        "Pulling opaque session blobs…"

    fun busyApplyingHint(): String =
        "Applying opaque blobs into this device’s ratchet…"

    fun busyRefreshingHint(): String =
        "Refreshing companion sync status…"

    fun busyRetryHint(): String =
        "Retrying companion Sync now…"

    fun emptyHint(): String =
        "No opaque sessions yet — send a message from the primary phone, then Sync now."

    fun emptyDeviceHint(): String =
        "No blobs for this device_id — message from primary, or pull all devices, then Sync now."

    fun emptyNeverSyncedHint(): String =
        "Companion not synced yet — tap Sync now to pull opaque E2EE session blobs."

    fun emptyNoCompanionsHint(): String =
        "No linked companions yet — show a QR on primary, then Sync now on the new device."

    fun errorHint(): String =
        "Companion sync failed. Check your connection and Retry Sync now."

    fun errorNetworkHint(): String =
        "Couldn’t reach companion sync. Check your connection and Retry Sync now."

    fun errorTimeoutHint(): String =
        "Companion sync timed out. Retry Sync now — opaque blobs stay on the server."

    fun errorUnauthorizedHint(): String =
        "This linked device isn’t authorized — scan a new QR on primary, then Sync now."

    fun errorApplyHint(): String =
        "Couldn’t apply some session blobs locally — Retry Sync now; server ciphertext unchanged."

    fun recoveryHint(): String =
        "Recovery needed — Sync now with prefer-remote after primary seeds blobs."

    fun waitingPrimaryHint(): String =
        "Waiting for primary to seed opaque blobs — then Sync now on this companion."

    fun partialOkHint(): String =
        "Partial sync — some peers skipped or missing blobs. Retry Sync now when ready."

    /**
     * Zero or negative counts give the generic text; otherwise both numbers show, so applied=3,
     * fetched=0 gives "Applied 3 / fetched 0" followed by the scope note.
     */
    fun okAppliedHint(applied: Int = 0, fetched: Int = 0): String {
        if (applied <= 0 && fetched <= 0) {
            return "Companion sessions applied — opaque blobs only (not full chat history)."
        }
        return "Applied $applied / fetched $fetched — opaque blobs only (not full chat history)."
    }

    fun notFullySyncedHint(): String =
        "Not fully synced — Retry Sync now. Opaque blobs only."

    fun syncSuccessRequiredHint(): String =
        "Sync now required — pull opaque blobs from primary before this companion can decrypt."

    fun retryHint(): String =
        "Retry Sync now — pulls opaque blobs only; server never holds plaintext keys."

    fun dismissHint(): String =
        "Dismissed sync status — blobs unchanged; tap Sync now again when ready (not full WA Web history)."

    fun idleHint(): String =
        "Idle — companion sync waits for Sync now. Opaque blobs only; not a full chat history mirror."

    fun partialLiveHint(): String =
        "Partial until live prove — opaque blobs only; not full WA Web / Signal multi-device parity."

    /** WA Web / Signal full multi-device message mirror — not this classic sync. */
    fun waWebMirrorHonest(): Boolean = false

    /**
     * Matches lowercased substrings in a fixed priority order, so an input with several markers
     * takes the first group that hits: "connection timed out" is Timeout, "403 network" is
     * Unauthorized, and "blob apply connection" is ApplyFailed. Null, empty or blank input is
     * Unknown, and any text containing 401 or 403, even inside a longer number, counts as an auth
     * error.
     */
    fun classifyError(error: String?): ErrorKind {
        val e = error?.lowercase().orEmpty()
        if (e.isBlank()) return ErrorKind.Unknown
        return when {
            "401" in e || "403" in e || "unauth" in e || "forbidden" in e || "logged out" in e ->
                ErrorKind.Unauthorized
            "timeout" in e || "timed out" in e || "sockettimeout" in e -> ErrorKind.Timeout
            "apply" in e || "blob_apply" in e || "ratchet" in e -> ErrorKind.ApplyFailed
            "unable to resolve" in e || "failed to connect" in e || "unknownhost" in e ||
                "network" in e || "unreachable" in e || "sessions_pull_failed" in e ||
                "connection" in e
            -> ErrorKind.Network
            else -> ErrorKind.Unknown
        }
    }

    fun hintForError(kind: ErrorKind): String =
        when (kind) {
            ErrorKind.Network -> errorNetworkHint()
            ErrorKind.Timeout -> errorTimeoutHint()
            ErrorKind.Unauthorized -> errorUnauthorizedHint()
            ErrorKind.ApplyFailed -> errorApplyHint()
            ErrorKind.Unknown -> errorHint()
        }

    /**
     * companionCount defaults to -1, which never matches NoCompanions, and everSynced defaults to
     * true, which disables NeverSynced.
     */
    fun resolveEmptyKind(
        fetched: Int,
        applied: Int,
        deviceFilterActive: Boolean,
        companionCount: Int = -1,
        everSynced: Boolean = true,
    ): EmptyKind =
        when {
            // The device filter wins over the companion count: filter active with fetched=0,
            // applied=0 and companionCount=0 gives DeviceFilter.
            deviceFilterActive && fetched == 0 && applied == 0 -> EmptyKind.DeviceFilter
            // NoCompanions does not look at the counts, so companionCount=0 with fetched=4 still
            // gives it.
            companionCount == 0 -> EmptyKind.NoCompanions
            !everSynced && fetched == 0 && applied == 0 -> EmptyKind.NeverSynced
            else -> EmptyKind.NoBlobs
        }

    fun hintForEmpty(kind: EmptyKind): String =
        when (kind) {
            EmptyKind.NeverSynced -> emptyNeverSyncedHint()
            EmptyKind.NoCompanions -> emptyNoCompanionsHint()
            EmptyKind.DeviceFilter -> emptyDeviceHint()
            EmptyKind.NoBlobs -> emptyHint()
        }

    /**
     * Each BusyKind has its own text; the generic busyHint is reached only through the Busy state
     * in hintFor.
     */
    fun busyLabel(kind: BusyKind): String =
        when (kind) {
            BusyKind.Pulling -> busyPullingHint()
            BusyKind.Applying -> busyApplyingHint()
            BusyKind.RefreshingStatus -> busyRefreshingHint()
            BusyKind.Retry -> busyRetryHint()
        }

    /**
     * Checks run top to bottom and the first match wins: a non-blank error beats everything, then
     * waiting for the primary, recovery, emptiness, partial success and finally Ok.
     */
    fun resolveAfterPull(
        error: String?,
        fetched: Int,
        applied: Int,
        recoveryNeeded: Boolean,
        skippedPeers: Int = 0,
        missingBlobPeers: Int = 0,
        deviceFilterActive: Boolean = false,
        companionCount: Int = -1,
        waitingPrimary: Boolean = false,
    ): UiState =
        when {
            !error.isNullOrBlank() -> UiState.Error
            // Waiting on the primary shows only while nothing was fetched or applied; fetched=2
            // with waitingPrimary=true moves on to the later checks.
            waitingPrimary && fetched == 0 && applied == 0 -> UiState.WaitingPrimary
            recoveryNeeded -> UiState.RecoveryNeeded
            // resolveEmptyKind is called without everSynced, so its default true applies, and
            // every kind it returns maps to Empty here.
            fetched == 0 && applied == 0 -> when (
                resolveEmptyKind(fetched, applied, deviceFilterActive, companionCount)
            ) {
                EmptyKind.NoCompanions -> UiState.Empty
                else -> UiState.Empty
            }
            // Partial needs at least one applied blob plus skipped or missing peers; applied=0,
            // fetched=5, skippedPeers=2 passes through to Ok.
            applied > 0 && (skippedPeers > 0 || missingBlobPeers > 0) -> UiState.Partial
            // Exact zeros were handled above, so this catches negative counts, for example
            // fetched=-1, applied=0.
            applied <= 0 && fetched <= 0 -> UiState.Empty
            else -> UiState.Ok
        }

    /**
     * Gives one text per state: Ok shows the footnote rather than okAppliedHint, and Empty and
     * Error use the generic texts, with hintForEmpty and hintForError giving the specific
     * variants.
     */
    fun hintFor(state: UiState): String =
        when (state) {
            UiState.Idle -> footnote()
            UiState.Busy -> busyHint()
            UiState.Empty -> emptyHint()
            UiState.Error -> errorHint()
            UiState.RecoveryNeeded -> recoveryHint()
            UiState.Ok -> footnote()
            UiState.Partial -> partialOkHint()
            UiState.WaitingPrimary -> waitingPrimaryHint()
        }
}
