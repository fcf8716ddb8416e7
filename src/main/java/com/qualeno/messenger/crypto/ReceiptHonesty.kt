/*
 * Picks a receipt UI state from load, error and receipt flags, and supplies fixed strings for it.
 * resolveUiState yields the state, and showsRetryCta and showsDismissCta read that state to decide
 * which buttons appear. The object holds no state, and each function depends only on its
 * arguments.
 */
package com.qualeno.messenger.crypto

/**
 * Honest copy for delivery/read receipt UI (best-effort device ticks, not sealed-sender proof).
 * Mirrors [SafetyNumberHonesty] Empty/Busy/Error pattern, plus Idle/Delivered/Read.
 * Partial until live prove — best-effort ticks only.
 */
object ReceiptHonesty {
  enum class UiState {
    Idle,
    Busy,
    Empty,
    Error,
    Delivered,
    Read,
  }

  /**
   * The same literal is declared separately in each honesty object in this package.
   */
  const val HONESTY_BEST_EFFORT: String = "best_effort"

  const val LABEL_RETRY: String = "Retry"

  const val LABEL_DISMISS: String = "Dismiss"

  fun emptyHint(): String =
    "No delivery or read receipts yet — they appear when peers confirm on their devices."

  fun busyHint(): String = "Loading delivery / read receipts…"

  fun errorHint(): String =
    "Couldn’t load receipts. Check your connection and Retry — or Dismiss this status."

  fun retryHint(): String =
    "Retry refresh receipts — ticks stay pending until the server confirms delivered/read."

  fun dismissHint(): String =
    "Dismissed receipt error — status unchanged; Retry when ready (no fake delivered/read)."

  fun emptyNoRetryHint(): String =
    "Empty — no receipt rows yet; Retry cannot invent delivered/read ticks from the server."

  fun softFailHint(): String =
    "Soft fail — Retry when network recovers; Empty means peers have not confirmed yet."

  /** No fake delivered/read without success — best-effort until prove. */
  fun successRequiredHint(): String =
    "No fake delivered/read without success — ticks stay pending until server-confirmed receipt timestamps (Partial until live prove)."

  /** Partial until live prove — ticks best-effort; not Signal proof. */
  fun partialLiveHint(): String =
    "Partial until live prove — best-effort delivery/read ticks; not Signal-grade sealed-receipt parity."

  fun footnote(): String =
    "Delivery and read ticks are best-effort device confirmations — not proof of sealed sender, on-device decrypt, Meta Cloud, or WhatsApp Business receipt parity. Partial until live prove."

  /** Not Meta Cloud / WhatsApp Business parity (Partial until live prove). */
  fun notMetaHint(): String =
    "Not Meta Cloud receipt sync — Brightwave ticks are on-device/server confirmations only (no WhatsApp Business / Meta parity)."

  /** No sealed-sender / on-device decrypt proof from receipt ticks. */
  fun noDecryptProofHint(): String =
    "Receipt ticks do not prove on-device decrypt or sealed open — delivered/read only mean peer device confirmed (best-effort; Partial until live prove)."

  /** No Signal-grade sealed-receipt parity (advisory). */
  fun noSignalSealedParityHint(): String =
    "No Signal-grade sealed-receipt parity — ticks are best-effort device confirmations only; Empty/Busy/Error stay soft with Retry/Dismiss (Partial until live prove)."

  fun deliveredHint(): String =
    "Delivered confirmed on peer device — not proof the message was opened or decrypted."

  fun readHint(): String =
    "Read confirmed — mutual privacy may still hide timestamps; not sealed-sender or Meta verified proof."

  fun waitingHint(): String =
    "Waiting for peer delivery/read confirmation — ticks stay pending until success."

  /**
   * Only Error and Empty offer Retry. Busy, Idle, Delivered and Read get no button.
   */
  fun showsRetryCta(state: UiState): Boolean =
    when (state) {
      UiState.Error, UiState.Empty -> true
      else -> false
    }

  /**
   * Covers exactly the same states as showsRetryCta, so Retry and Dismiss always appear or
   * disappear together.
   */
  fun showsDismissCta(state: UiState): Boolean =
    when (state) {
      UiState.Error, UiState.Empty -> true
      else -> false
    }

  fun resolveUiState(
    loading: Boolean,
    error: String?,
    hasDelivered: Boolean,
    hasRead: Boolean,
    hasAnyReceipt: Boolean,
  ): UiState =
    when {
      // Loading outranks an error, so an earlier error message is not shown during a reload.
      loading -> UiState.Busy
      // Null, empty or whitespace-only text such as "  " is not an error and falls through to the
      // receipt flags.
      !error.isNullOrBlank() -> UiState.Error
      // Read is checked before Delivered, so when both flags are true the state is Read.
      hasRead -> UiState.Read
      hasDelivered -> UiState.Delivered
      // The state is Empty only when neither read nor delivered is set and hasAnyReceipt is false.
      // If hasAnyReceipt is true with neither flag set, the result is Idle.
      !hasAnyReceipt -> UiState.Empty
      else -> UiState.Idle
    }
}
