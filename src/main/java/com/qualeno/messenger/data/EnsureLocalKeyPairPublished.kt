/*
 * Creates the local key pair if needed, publishes the keys, and returns the pair's second element,
 * or null if any step throws.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.crypto.E2eeKeyStore

internal suspend fun ensureLocalKeyPairPublished(keyStore: E2eeKeyStore, repository: ChatRepository): String? = runCatching {
  val pair = keyStore.ensureKeyPair()
  repository.publishE2eeKeys(keyStore)
  pair.second
}.getOrNull()
