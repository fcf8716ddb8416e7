/*
 * Turns key-publish status flags into one UI state and a fixed user-facing string for that state.
 * The caller passes loading, error and key-presence facts to resolveState and hands the result to
 * hintFor. busyHintFor picks busy text by BusyKind instead. Nothing is stored between calls, so
 * they may run in any order.
 */
package com.qualeno.messenger.crypto

/**
 * Honest copy for device-identity / prekey publish UI (best-effort wire; not full X3DH).
 * Mirrors safety-number empty/busy/error copy.
 */
object PrekeyIdentityHonesty {
  enum class UiState {
    Idle,
    Busy,
    Empty,
    Error,
    IdentityOnly,
    MissingSigned,
    LowOneTime,
    Ready,
  }

  enum class BusyKind {
    Load,
    Publish,
  }

  const val HONESTY_BEST_EFFORT: String = "best_effort"

  /**
   * Constant false, with no inputs, so callers can't make it report otherwise.
   */
  fun x3dhCompleteHonest(): Boolean = false

  fun footnote(): String =
    "Public identity material only — private keys stay on device. Not a full X3DH prekey claim."

  fun emptyHint(): String =
    "No identity key published yet — open a chat to publish, or Sync now on linked devices."

  fun busyLoadHint(): String = "Loading key status…"

  fun busyPublishHint(): String = "Publishing identity key…"

  fun errorHint(): String =
    "Couldn’t load or publish keys. Check your connection and retry."

  fun identityOnlyHint(): String =
    "Identity key published — signed/one-time prekeys optional on this wire (best-effort P-256)."

  fun missingSignedHint(): String =
    "No signed prekey on server yet — optional for current Brightwave wire; peers still use identity key."

  fun lowOneTimeHint(): String =
    "One-time prekey pool empty or low — replenish when X3DH fan-out is enabled (not forced today)."

  fun readyHint(): String =
    "Identity + prekey material listed — peers can fetch public bundle; private keys never leave this device."

  fun peerEmptyHint(): String =
    "Peer has no published identity key — encrypted send may wait until they open the app."

  /**
   * Only this path yields the publish text; hintFor(Busy) always gives the load text.
   */
  fun busyHintFor(kind: BusyKind): String =
    when (kind) {
      BusyKind.Load -> busyLoadHint()
      BusyKind.Publish -> busyPublishHint()
    }

  fun resolveState(
    loading: Boolean,
    publishBusy: Boolean,
    loadError: Boolean,
    identityPresent: Boolean,
    signedPresent: Boolean,
    oneTimeCount: Int,
  ): UiState =
    when {
      // Busy outranks every other flag, so a stale loadError stays hidden while a load or publish
      // runs.
      loading || publishBusy -> UiState.Busy
      loadError -> UiState.Error
      !identityPresent -> UiState.Empty
      // Checked before MissingSigned. With no signed prekey and a count of 0 or less the state is
      // IdentityOnly. With no signed prekey and a count of 3 it is MissingSigned.
      !signedPresent && oneTimeCount <= 0 -> UiState.IdentityOnly
      !signedPresent -> UiState.MissingSigned
      // This is reached only when a signed prekey is present. Counts 0 through 4 give LowOneTime
      // and 5 or more give Ready. A negative count lies outside 0..4 and also falls to Ready.
      oneTimeCount in 0..4 -> UiState.LowOneTime
      else -> UiState.Ready
    }

  fun hintFor(state: UiState): String =
    when (state) {
      // resolveState never returns Idle, so this footnote shows only when a caller passes Idle
      // directly.
      UiState.Idle -> footnote()
      UiState.Busy -> busyLoadHint()
      UiState.Empty -> emptyHint()
      UiState.Error -> errorHint()
      UiState.IdentityOnly -> identityOnlyHint()
      UiState.MissingSigned -> missingSignedHint()
      UiState.LowOneTime -> lowOneTimeHint()
      UiState.Ready -> readyHint()
    }
}
