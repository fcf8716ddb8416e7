/*
 * Derives a safety-number UI state from load, error and key-sync flags, and maps states, busy
 * kinds and error kinds to fixed strings. resolveState feeds hintFor and showsRetryCta. Raw error
 * text can instead go through classifyError and then hintForError for a more specific message.
 * Each mapping is a when over an enum, and none keeps state between calls.
 */
package com.qualeno.messenger.crypto

/**
 * Honest copy for safety-number UI (best-effort advisory compare, not server-verified UX).
 */
object SafetyNumberHonesty {
  enum class UiState {
    Empty,
    Busy,
    Error,
    Ready,
    /** Peer keys missing — Retry when sync finishes. */
    WaitingKeys,
  }

  /**
   * Retry shows only for Empty/Error/WaitingKeys — never Busy/Ready.
   */
  fun showsRetryCta(state: UiState): Boolean =
    when (state) {
      UiState.Empty, UiState.Error, UiState.WaitingKeys -> true
      // This when has no else branch, so adding a UiState value will not compile until its Retry
      // choice is made here.
      UiState.Busy, UiState.Ready -> false
    }

  /** Always false — user-mediated; no forced verification. */
  fun forcedVerifyHonest(): Boolean = false

  const val HONESTY_BEST_EFFORT: String = "best_effort"

  fun emptyHint(): String =
    "Safety number not ready — peer identity key isn’t loaded yet. Open the chat again after keys sync."

  fun busyHint(): String = "Loading safety number…"

  fun compareBusyHint(): String = "Comparing safety numbers…"

  fun copyBusyHint(): String = "Copying safety number…"

  fun retryBusyHint(): String = "Retrying safety number load…"

  fun errorHint(): String =
    "Couldn’t load safety number. Check your connection and try Encryption · Safety number again."

  fun networkErrorHint(): String =
    "Couldn’t reach keys for this contact. Check your connection and Retry."

  fun keysMissingHint(): String =
    "Peer identity key missing — wait for sync, then Retry. Server never verifies safety numbers."

  fun waitingKeysHint(): String =
    "Waiting for peer identity keys — Retry when sync finishes (advisory compare only)."

  fun retryHint(): String =
    "Retry load — safety numbers are compared on-device; the server never verifies them."

  fun dismissHint(): String =
    "Dismiss — you can reopen Safety number anytime from Encryption."

  fun keyChangeVerifyHint(): String =
    "After a key change, compare the new safety number (QR or digits) before Accept."

  fun advisoryFootnote(): String =
    "Advisory only — matching numbers mean the same keys on both sides; trust is not enforced. Partial until live prove."

  fun notServerVerifiedFootnote(): String =
    "Not verified with the server — compare QR/digits on both devices only (best-effort, advisory)."

  /** Partial until live prove — not Signal-grade continuous verification. */
  fun partialLiveHint(): String =
    "Partial until live prove — on-device advisory compare only; not Signal-grade continuous verify."

  fun readyHint(): String =
    "Safety number ready — compare in person or via QR/digits (advisory)."

  fun pasteEmptyHint(): String =
    "Enter their 60-digit number, then Check."

  fun matchHint(): String =
    "Numbers match — same encryption keys on both sides (advisory trust)."

  fun mismatchHint(): String =
    "Mismatch — do not continue until you verify in person. Keys may differ or you compared the wrong contact."

  fun copyFailedHint(): String =
    "Couldn’t copy — select and copy the digits manually."

  /**
   * This gives the only route to the compare, copy and retry texts; hintFor(Busy) always returns
   * the load text.
   */
  fun busyHintFor(kind: BusyKind): String =
    when (kind) {
      BusyKind.Load -> busyHint()
      BusyKind.Compare -> compareBusyHint()
      BusyKind.Copy -> copyBusyHint()
      BusyKind.Retry -> retryBusyHint()
    }

  fun resolveState(
    digitsReady: Boolean,
    loading: Boolean,
    error: String?,
    waitingKeys: Boolean = false,
  ): UiState =
    when {
      // Loading outranks an error, and an error outranks both key-wait and ready.
      loading -> UiState.Busy
      // Blank error text counts as no error, the same as null.
      !error.isNullOrBlank() -> UiState.Error
      // The waitingKeys flag matters only while the digits are not ready. With waitingKeys true
      // and digitsReady true the result is Ready, and with both false it is Empty.
      waitingKeys && !digitsReady -> UiState.WaitingKeys
      !digitsReady -> UiState.Empty
      else -> UiState.Ready
    }

  /**
   * The Error state always gets the generic errorHint. Kind-specific text comes only through
   * classifyError and hintForError.
   */
  fun hintFor(state: UiState): String =
    when (state) {
      UiState.Empty -> emptyHint()
      UiState.Busy -> busyHint()
      UiState.Error -> errorHint()
      UiState.Ready -> readyHint()
      UiState.WaitingKeys -> waitingKeysHint()
    }

  enum class BusyKind {
    Load,
    Compare,
    Copy,
    Retry,
  }

  enum class ErrorKind {
    Network,
    KeysMissing,
    Unknown,
  }

  /**
   * Sorts raw error text into a kind by case-insensitive substring search. Null, empty or blank
   * text gives Unknown.
   */
  fun classifyError(error: String?): ErrorKind {
    val raw = error?.lowercase().orEmpty()
    if (raw.isBlank()) return ErrorKind.Unknown
    // The key checks run before the network checks. "Missing identity key after timeout" therefore
    // gives KeysMissing, not Network. These are plain substring matches, so any text containing
    // "key" qualifies.
    if (raw.contains("key") || raw.contains("identity") || raw.contains("missing") || raw.contains("empty")) {
      return ErrorKind.KeysMissing
    }
    // Status codes match as substrings too. "HTTP 500" lowercases to "http 500" and gives Network,
    // and so does any text containing "401" or "403".
    if (raw.contains("network") || raw.contains("timeout") || raw.contains("connect") ||
      raw.contains("unreachable") || raw.contains("unable to resolve") ||
      raw.contains("failed to connect") || raw.contains("401") || raw.contains("403") ||
      raw.contains("http")
    ) {
      return ErrorKind.Network
    }
    // Text that matches neither list, such as "oops", ends here.
    return ErrorKind.Unknown
  }

  /**
   * Pairs with classifyError. Unknown reuses the same text that hintFor gives for Error.
   */
  fun hintForError(kind: ErrorKind): String =
    when (kind) {
      ErrorKind.Network -> networkErrorHint()
      ErrorKind.KeysMissing -> keysMissingHint()
      ErrorKind.Unknown -> errorHint()
    }
}
