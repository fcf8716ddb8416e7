/*
 * Holds the user-facing texts for the media quality and storage screens, and turns loading,
 * saving, retry and error flags into a UiState or BusyKind and then into hint text.
 * resolveStorageState and resolveBusyKind rank the flags so that busy beats error and error beats
 * totals. hintFor and hintForBusy then map each enum value to one text function. MediaAutoDownload
 * reads several hints from here, while the empty-selection text comes from MediaAutoDownload.
 */
package com.qualeno.messenger.data

/** Single source for media-quality client footnotes + UI states. */
object MediaQualityHonesty {

    const val HONESTY = "client_only"
    const val LABEL_RETRY = "Retry"
    const val LABEL_DISMISS = "Dismiss"

    /**
     * resolveStorageState produces only some of these values (never BusySaving, EmptySelection,
     * ErrorSave or ErrorVideoTooLarge), but every value has a text in hintFor.
     */
    enum class UiState {
        Idle,
        BusyScanning,
        BusySaving,
        BusyRetry,
        EmptyStorage,
        EmptySelection,
        ErrorScan,
        ErrorSave,
        ErrorVideoTooLarge,
        Ok,
    }

    fun footnote(): String =
        "Upload quality and auto-download stay on this device — companions don’t sync these prefs. " +
            "Server stores bytes as uploaded."

    fun emptyStorageHint(): String =
        "Empty · no cached media yet — Retry scan anytime, or Dismiss this note. Downloads appear after you open chats."

    /**
     * Taken from MediaAutoDownload so both objects show the same empty-selection wording.
     */
    fun emptySelectionHint(): String = MediaAutoDownload.emptySelectionHint()
    fun emptyNetworkUnknownHint(): String =
        "Network unknown — using mobile auto-download rules until Wi‑Fi or roaming is detected."

    fun busyScanHint(): String = "Scanning cached media…"
    fun busySaveHint(): String = "Saving media prefs on this device…"
    fun busyRetryHint(): String = "Retrying storage scan / media prefs save…"

    fun errorScanHint(): String =
        "Couldn’t scan storage — Retry from Manage storage, or Dismiss this status. " +
            "Clear chat media from ⋮ → Clear chat."

    fun errorSaveHint(): String =
        "Couldn’t save media prefs. Check storage permission, then Retry — or Dismiss this status."

    fun errorVideoTooLargeHint(): String =
        "Video too large for current upload quality — switch Auto/HD in Storage and data, " +
            "or trim the clip. Retry send after changing quality."

    fun waitingManualHint(): String =
        "Auto-download off for this network — tap to download anytime (including E2EE media). Prefs stay local."

    fun idleHint(): String =
        "Choose upload quality and what auto-downloads on Wi‑Fi, mobile, and roaming."

    fun readyHint(): String =
        "Prefs ready on this device — E2EE media follows the same auto-download rules."

    fun saveOkHint(): String =
        "Media prefs saved on this device — not synced to companions."

    fun retryHint(): String =
        "Retry — rescans cached media or retries saving device prefs. Does not change ciphertext or server upload quality."

    fun dismissHint(): String =
        "Dismissed media status — prefs and cache unchanged; Retry scan or open Manage storage when ready."

    /** Maps the storage scan state to a UI state; busy and error states take precedence over totals. */
    fun resolveStorageState(
        loading: Boolean,
        error: Boolean,
        totalBytes: Long?,
        retrying: Boolean = false,
    ): UiState = when {
        // retrying only matters while loading; retrying with loading false falls through to the
        // error and total checks.
        retrying && loading -> UiState.BusyRetry
        loading -> UiState.BusyScanning
        error -> UiState.ErrorScan
        // A zero or negative total means empty storage, so (false, false, 0L) gives EmptyStorage,
        // while (false, false, null) gives Idle.
        totalBytes != null && totalBytes <= 0L -> UiState.EmptyStorage
        totalBytes != null -> UiState.Ok
        else -> UiState.Idle
    }

    enum class BusyKind {
        Scanning,
        Saving,
        Retry,
    }

    fun resolveBusyKind(
        loading: Boolean,
        saving: Boolean,
        retrying: Boolean = false,
    ): BusyKind? = when {
        // Retry beats both scanning and saving; with loading and saving both true and no retry,
        // Scanning is reported. The result is null when nothing is busy.
        retrying && (loading || saving) -> BusyKind.Retry
        loading -> BusyKind.Scanning
        saving -> BusyKind.Saving
        else -> null
    }

    /**
     * Each busy kind shares its hint with the matching busy UiState; for example, Retry and
     * BusyRetry both give busyRetryHint.
     */
    fun hintForBusy(kind: BusyKind): String = when (kind) {
        BusyKind.Scanning -> busyScanHint()
        BusyKind.Saving -> busySaveHint()
        BusyKind.Retry -> busyRetryHint()
    }

    /**
     * Ok shows readyHint rather than saveOkHint. The when is exhaustive, so adding a UiState value
     * without a branch here stops compilation.
     */
    fun hintFor(state: UiState): String = when (state) {
        UiState.Idle -> idleHint()
        UiState.BusyScanning -> busyScanHint()
        UiState.BusySaving -> busySaveHint()
        UiState.BusyRetry -> busyRetryHint()
        UiState.EmptyStorage -> emptyStorageHint()
        UiState.EmptySelection -> emptySelectionHint()
        UiState.ErrorScan -> errorScanHint()
        UiState.ErrorSave -> errorSaveHint()
        UiState.ErrorVideoTooLarge -> errorVideoTooLargeHint()
        UiState.Ok -> readyHint()
    }
}
