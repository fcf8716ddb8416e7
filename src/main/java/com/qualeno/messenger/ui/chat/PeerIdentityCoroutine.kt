/*
 * Resolves the peer's identity public key for a one-to-one chat, taking it from the local cache in
 * e2eeKeyStore first and otherwise fetching it from the repository. A fetched key is cached,
 * written into peerE2eePublic and, if the own private key is known, used to sync the ratchet
 * session. Groups, public rooms and missing or non-positive peer ids yield null.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.crypto.E2eeKeyStore
import com.qualeno.messenger.crypto.E2eeRatchetStore
import com.qualeno.messenger.data.ChatRepository

internal class PeerIdentityCoroutine(
    private val peerId: Long?,
    private val isGroup: Boolean,
    private val isPublicRoom: Boolean,
    private val e2eeKeyStore: E2eeKeyStore,
    private val column: ColumnScope,
    private val peerE2eePublic: MutableState<String?>,
    private val chat: ChatRepository,
    private val myE2eePrivate: MutableState<String?>,
    private val e2eeRatchet: E2eeRatchetStore,
) {
    suspend fun run(): String? {
        val peerForEcdh = peerId
        // Only direct chats with a positive peer id qualify, so a peerId of 0 or any group returns
        // null without touching the store.
        val st = if (peerForEcdh != null && !isGroup && !isPublicRoom && peerForEcdh > 0L) {
            val raw = e2eeKeyStore.cachedPeerIdentity(peerForEcdh)
            if (!raw.isNullOrBlank()) {
                peerE2eePublic.value = raw
                raw
            } else {
                // A thrown fetch and a blank identity key both end as null, so the caller cannot
                // tell a failed request from an absent key.
                val ik = runCatching { chat.peerKeys(peerForEcdh) }.getOrNull()?.identityKey
                    ?.takeIf { it.isNotBlank() }
                if (ik != null) {
                    e2eeKeyStore.cachePeerIdentity(peerForEcdh, ik)
                    peerE2eePublic.value = ik
                    // Session sync failures are ignored; the fetched identity is returned regardless.
                    myE2eePrivate.value
                        ?.takeIf { it.isNotBlank() }
                        ?.let { priv ->
                            runCatching {
                                // Reached only when myE2eePrivate holds a non-blank key, and the
                                // cached-key branch above never syncs.
                                chat.syncE2eeSession(
                                    e2eeRatchet,
                                    peerForEcdh,
                                    priv,
                                    ik,
                                    e2eeKeyStore.deviceId(),
                                )
                            }
                        }
                    ik
                } else {
                    null
                }
            }
        } else {
            null
        }
        return st
    }

}
