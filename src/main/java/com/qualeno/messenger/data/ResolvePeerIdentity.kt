/*
 * Resolves a one-to-one peer's identity key, preferring a non-blank key fetched from the
 * repository and caching it, and otherwise falling back to the key cached earlier.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.crypto.E2eeKeyStore

internal suspend fun resolvePeerIdentity(
  item: OutboxItem,
  outbox: MessageOutbox,
  keyStore: E2eeKeyStore,
  repository: ChatRepository,
): String? {
  val peerId = item.peerUserId
  // Group items and missing or non-positive ids have no single peer, so no identity applies.
  if (peerId == null || item.isGroup || peerId <= 0) return null
  // A failed publish is ignored, and the peer lookup still runs.
  runCatching { repository.publishE2eeKeys(keyStore) }
  val remote = runCatching { repository.peerKeys(peerId).identityKey }.getOrNull()?.takeIf(String::isNotBlank)
  return if (!remote.isNullOrBlank()) {
    keyStore.cachePeerIdentity(peerId, remote)
    remote
  } else {
    keyStore.cachedPeerIdentity(peerId)
  }
}
