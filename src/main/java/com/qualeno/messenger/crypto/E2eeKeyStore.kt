/*
 * Keeps the local identity key pair and cached peer identity keys in app-private
 * SharedPreferences, and publishes the public key to the server. ensureKeyPair creates the pair on
 * first use and returns the stored one afterwards. publishIfNeeded calls ensureKeyPair first, then
 * uploads only when the server's copy differs. The device id is taken from E2eeDeviceId.
 */
package com.qualeno.messenger.crypto

import android.content.Context
import android.os.Build
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PublishKeysBody

class E2eeKeyStore(context: Context) {
    private val appContext = context.applicationContext
    private val prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun deviceId(): String = E2eeDeviceId.get(appContext)

    fun ensureKeyPair(): Pair<String, String> {
        val pub = prefs.getString(KEY_PUB, null)
        val priv = prefs.getString(KEY_PRIV, null)
        // Both halves must be stored. If either is missing, a fresh pair replaces both, which
        // changes the public key that will be published.
        if (!pub.isNullOrBlank() && !priv.isNullOrBlank()) return pub to priv
        val pair = E2eeCrypto.generateIdentityKeyPair()
        // apply() persists in the background, but later reads through the same preferences already
        // see the new values.
        prefs.edit()
            .putString(KEY_PUB, pair.first)
            .putString(KEY_PRIV, pair.second)
            .apply()
        return pair
    }

    fun cachedPeerIdentity(peerId: Long): String? =
        prefs.getString(peerKey(peerId), null)?.takeIf { it.isNotBlank() }

    /**
     * Non-positive peer ids and blank keys are ignored. The key is trimmed, and it overwrites any
     * earlier cached value.
     */
    fun cachePeerIdentity(peerId: Long, identityKey: String) {
        if (peerId <= 0 || identityKey.isBlank()) return
        prefs.edit().putString(peerKey(peerId), identityKey.trim()).apply()
    }

    /** Publishes the local identity key unless the server already holds the same one. */
    suspend fun publishIfNeeded(api: MessengerApi) {
        val (pub, _) = ensureKeyPair()
        // A failed fetch counts as no server key, so the key is published anyway. A failure in
        // publishKeys propagates to the caller.
        val existing = runCatching { api.myKeys().keys?.identityKey }.getOrNull()
        if (!existing.isNullOrBlank() && existing == pub) return
        api.publishKeys(
            PublishKeysBody(
                identityKey = pub,
                keyType = "p256-x963",
                deviceId = deviceId(),
                platform = "android",
                deviceName = Build.MODEL
            )
        )
    }

    private fun peerKey(peerId: Long) = "peer_$peerId"

    companion object {
        private const val PREFS = "qualeno_e2ee"
        private const val KEY_PUB = "identity_pub_x963"
        private const val KEY_PRIV = "identity_priv_pkcs8"
    }
}
