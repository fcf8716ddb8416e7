/*
 * Picks UI text for the list of companion E2EE session blobs. resolveListState and resolveBusyKind
 * turn loading, syncing and data flags into an enum, and hintFor or busyHintFor map that enum to a
 * message, with the idle footnote and the sync-busy text taken from CompanionSyncHonesty.
 */
package com.qualeno.messenger.crypto

/**
 * Copy for companion E2EE session blob list / pull UI.
 * Honest scope: session blobs only — not full multi-device WA Web mirror; not live-prove.
 */
object CompanionSessionHonesty {
  const val HONESTY_OPAQUE = "opaque_blobs"

  enum class ListUiState {
    Idle,
    Busy,
    Empty,
    Error,
    Ok,
  }

  enum class BusyKind {
    ListLoad,
    Sync,
    Refresh,
  }

  fun footnote(): String = CompanionSyncHonesty.footnote()

  fun listBusyHint(): String = "Loading multi-device session blobs…"

  fun listEmptyHint(): String =
    "No opaque session blobs listed yet — message from primary, then Sync now."

  fun listErrorHint(): String =
    "Couldn’t load session blob status. Check your connection and retry."

  fun revokeSoftHint(): String =
    "Signing out a device does not erase opaque E2EE blobs here — use Sync now or device purge for ratchet recovery."

  fun missingBlobHint(): String =
    "Session rows exist but blobs are empty — retry Sync now or reset peer sessions on primary."

  fun staleBlobHint(): String =
    "Some blobs look stale — Sync now to refresh opaque ciphertext for this device."

  fun filterEmptyHint(): String =
    "No opaque sessions for this device filter — pull all devices or message from primary."

  fun refreshBusyHint(): String = "Refreshing session blob list…"

  fun readyHint(): String =
    "Opaque blobs listed — pull into the local ratchet on each device; server never holds plaintext keys."

  fun busyHintFor(kind: BusyKind): String =
    when (kind) {
      BusyKind.ListLoad -> listBusyHint()
      BusyKind.Sync -> CompanionSyncHonesty.busyPullingHint()
      BusyKind.Refresh -> refreshBusyHint()
    }

  fun resolveListState(
    loading: Boolean,
    wrapPresent: Boolean,
    loadError: Boolean,
    sessionCount: Int,
  ): ListUiState =
    when {
      // Busy shows only while nothing is loaded yet; a reload with a wrap present falls through,
      // so loading=true, wrapPresent=true, loadError=false, sessionCount=3 gives Ok.
      loading && !wrapPresent -> ListUiState.Busy
      // An error outranks a missing wrap and a zero count, both of which show as Empty.
      loadError -> ListUiState.Error
      !wrapPresent -> ListUiState.Empty
      sessionCount == 0 -> ListUiState.Empty
      else -> ListUiState.Ok
    }

  fun resolveBusyKind(
    listLoading: Boolean,
    syncing: Boolean,
    wrapPresent: Boolean,
  ): BusyKind =
    when {
      syncing && !wrapPresent -> BusyKind.Sync
      // A list reload over existing data reads as Refresh even while syncing: listLoading=true,
      // syncing=true, wrapPresent=true gives Refresh, not Sync.
      listLoading && wrapPresent -> BusyKind.Refresh
      syncing -> BusyKind.Sync
      else -> BusyKind.ListLoad
    }

  fun emptyHintFor(deviceFilterActive: Boolean): String =
    if (deviceFilterActive) filterEmptyHint() else listEmptyHint()

  fun hintFor(state: ListUiState): String =
    when (state) {
      ListUiState.Idle -> footnote()
      ListUiState.Busy -> listBusyHint()
      // Empty always uses the generic text; emptyHintFor supplies the device-filter variant.
      ListUiState.Empty -> listEmptyHint()
      ListUiState.Error -> listErrorHint()
      ListUiState.Ok -> readyHint()
    }
}
