/*
 * Keeps each peer's sending-chain state (session id, next send number, peer-chain mark) and replay
 * markers in private SharedPreferences, keyed by the current device id and the peer id. Each
 * per-peer accessor first moves older unscoped keys into the device-scoped form, so reads never
 * see both. The state can be encrypted into a Base64 blob and merged back from one. syncToServer
 * ties these together: it fetches the server's blob, merges it through applySyncBlob, then uploads
 * a fresh blob from buildSyncBlob.
 */
package com.qualeno.messenger.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.SessionUpsertBody
import java.util.UUID
import org.json.JSONObject

/**
 * Persistent sending-chain state per peer.
 * Scoped per device: sid_{deviceId}_{peerId}, n_{deviceId}_{peerId}, pn_{deviceId}_{peerId}.
 */
class E2eeRatchetStore(context: Context) {
    /**
     * Read-only view of one peer's stored state; sendN is the value the next nextSendN call would
     * return, and hasLocalSession is true only when a non-blank session id is stored.
     */
    data class PeerSnapshot(
        val peerId: Long,
        val deviceId: String,
        val sessionId: String?,
        val sendN: Int,
        val pn: Int,
        val hasLocalSession: Boolean,
    )

    /**
     * Outcome of merging a sync blob; Err carries either a short reason code or the message of the
     * exception that stopped the merge.
     */
    sealed class BlobApplyResult {
        data class Ok(
            val sessionId: String,
            val sendN: Int,
            val pn: Int,
            val sessionChanged: Boolean,
        ) : BlobApplyResult()

        data class Err(val reason: String) : BlobApplyResult()
    }

    private val appContext = context.applicationContext
    private val prefs =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Read on every key build, so keys follow whatever id E2eeDeviceId returns at call time.
     */
    private fun deviceId(): String = E2eeDeviceId.get(appContext)

    private fun sidKey(peerId: Long) = "sid_${deviceId()}_$peerId"
    private fun nKey(peerId: Long) = "n_${deviceId()}_$peerId"
    private fun pnKey(peerId: Long) = "pn_${deviceId()}_$peerId"
    private fun recoveryKey(peerId: Long) = "recovery_${deviceId()}_$peerId"

    /**
     * Runs only when a non-blank unscoped sid exists. If a scoped sid is already present, the old
     * triple is dropped. Otherwise it is copied over and then dropped: "sid_42"="abc", "n_42"=5
     * becomes sid_{device}_42="abc", n_{device}_42=5.
     */
    private fun migrateLegacyIfNeeded(peerId: Long) {
        val legacySid = prefs.getString("sid_$peerId", null)
        if (legacySid.isNullOrBlank()) return
        if (prefs.contains(sidKey(peerId))) {
            prefs.edit().remove("sid_$peerId").remove("n_$peerId").remove("pn_$peerId").apply()
            return
        }
        prefs.edit()
            .putString(sidKey(peerId), legacySid)
            .putInt(nKey(peerId), prefs.getInt("n_$peerId", 0))
            .putInt(pnKey(peerId), prefs.getInt("pn_$peerId", 0))
            .remove("sid_$peerId")
            .remove("n_$peerId")
            .remove("pn_$peerId")
            .apply()
    }

    /**
     * Creates and stores an id on first use. A UUID without dashes is exactly 32 hex characters,
     * so take(32) keeps all of it.
     */
    fun sessionId(peerId: Long): String {
        migrateLegacyIfNeeded(peerId)
        val sid = prefs.getString(sidKey(peerId), null)
        if (!sid.isNullOrBlank()) return sid
        val created = UUID.randomUUID().toString().replace("-", "").take(32)
        prefs.edit().putString(sidKey(peerId), created).apply()
        return created
    }

    /**
     * Returns the stored value, then stores one more: the first call returns 0 and leaves 1.
     */
    fun nextSendN(peerId: Long): Int {
        migrateLegacyIfNeeded(peerId)
        val k = nKey(peerId)
        val n = prefs.getInt(k, 0)
        prefs.edit().putInt(k, n + 1).apply()
        return n
    }

    fun lastPn(peerId: Long): Int {
        migrateLegacyIfNeeded(peerId)
        return prefs.getInt(pnKey(peerId), 0)
    }

    /**
     * Stores n + 1 and overwrites any earlier value, so markPeerChain(peer, 9) makes lastPn return
     * 10.
     */
    fun markPeerChain(peerId: Long, n: Int) {
        migrateLegacyIfNeeded(peerId)
        prefs.edit().putInt(pnKey(peerId), n + 1).apply()
    }

    /**
     * Returns true the first time a (sessionId, n) pair is recorded and false on a repeat. Pruning
     * runs first, so the total number of seen entries stays near MAX_SEEN_KEYS.
     */
    fun markSeen(sessionId: String, n: Int): Boolean {
        pruneSeenKeysIfNeeded()
        val key = "seen_${sessionId}_$n"
        if (prefs.getBoolean(key, false)) return false
        prefs.edit().putBoolean(key, true).apply()
        return true
    }

    /**
     * Clears state for every peer and device, including unscoped keys, because those share the
     * same prefixes. It then records when the rotation happened.
     */
    fun rotateForNewDeviceLink() {
        val dryEditor = prefs.edit()
        prefs.all.keys.forEach { key ->
            if (key.startsWith("sid_") ||
                key.startsWith("n_") ||
                key.startsWith("pn_") ||
                key.startsWith("seen_") ||
                key.startsWith("recovery_")
            ) {
                dryEditor.remove(key)
            }
        }
        dryEditor.putLong(KEY_ROTATED_AT, System.currentTimeMillis()).apply()
    }

    /**
     * 0 when no rotation has ever been recorded.
     */
    fun lastRotatedAtMs(): Long = prefs.getLong(KEY_ROTATED_AT, 0L)

    fun clearPeer(peerId: Long) {
        migrateLegacyIfNeeded(peerId)
        val oldSid = prefs.getString(sidKey(peerId), null) ?: prefs.getString("sid_$peerId", null)
        val editor = prefs.edit()
            .remove(sidKey(peerId))
            .remove(nKey(peerId))
            .remove(pnKey(peerId))
            .remove("sid_$peerId")
            .remove("n_$peerId")
            .remove("pn_$peerId")
            .remove(recoveryKey(peerId))

        // Seen markers are keyed by session id, so only those of the session being cleared are
        // removed.
        if (!oldSid.isNullOrBlank()) {
            prefs.all.keys
                .filter { it.startsWith("seen_${oldSid}_") }
                .forEach { editor.remove(it) }
        }
        editor.apply()
    }

    /**
     * The marker is written after clearPeer because clearPeer removes recoveryKey; the reverse
     * order would erase it. A later successful applySyncBlob removes it again.
     */
    fun recoverPeerLocally(peerId: Long) {
        clearPeer(peerId)
        prefs.edit().putLong(recoveryKey(peerId), System.currentTimeMillis()).apply()
    }

    fun peerSnapshot(peerId: Long): PeerSnapshot {
        migrateLegacyIfNeeded(peerId)
        val sid = prefs.getString(sidKey(peerId), null)
        return PeerSnapshot(
            peerId = peerId,
            deviceId = deviceId(),
            sessionId = sid,
            sendN = prefs.getInt(nKey(peerId), 0),
            pn = lastPn(peerId),
            hasLocalSession = !sid.isNullOrBlank(),
        )
    }

    /**
     * Calling sessionId() here creates and stores a session id if none exists yet. The encrypted
     * payload is wrapped with its nonce in a JSON object, then UTF-8 encoded and Base64 encoded
     * without line breaks, which is the layout applySyncBlob reads back.
     */
    fun buildSyncBlob(
        peerId: Long,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
    ): String {
        migrateLegacyIfNeeded(peerId)
        val payload =
            JSONObject()
                .put("v", BLOB_VERSION)
                .put("session_id", sessionId(peerId))
                .put("send_n", prefs.getInt(nKey(peerId), 0))
                .put("pn", lastPn(peerId))
                .put("device_id", deviceId())
                .toString()
        val envelope = E2eeCrypto.encrypt(payload, myPrivateKeyBase64, peerPublicKeyBase64)
        return Base64.encodeToString(
            JSONObject()
                .put("nonce", envelope.nonceBase64)
                .put("body", envelope.ciphertextBase64)
                .toString()
                .toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP,
        )
    }

    fun applySyncBlob(
        peerId: Long,
        blobB64: String,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
        preferRemote: Boolean = false,
    ): BlobApplyResult {
        return runCatching {
            migrateLegacyIfNeeded(peerId)
            if (blobB64.isBlank()) return@runCatching BlobApplyResult.Err("empty_blob")
            // Bad Base64, bad JSON or a failed decrypt throws. runCatching turns that into Err
            // carrying the exception message.
            val outer = JSONObject(String(Base64.decode(blobB64, Base64.NO_WRAP), Charsets.UTF_8))
            val body = outer.optString("body")
            val nonce = outer.optString("nonce")
            if (body.isBlank() || nonce.isBlank()) return@runCatching BlobApplyResult.Err("malformed_blob")
            val json =
                JSONObject(
                    E2eeCrypto.decrypt(body, nonce, myPrivateKeyBase64, peerPublicKeyBase64),
                )
            val remoteSid = json.optString("session_id")
            if (remoteSid.isBlank()) return@runCatching BlobApplyResult.Err("missing_session_id")
            val remoteN = json.optInt("send_n", 0)
            val remotePn = json.optInt("pn", 0)
            val localSid = prefs.getString(sidKey(peerId), null)
            val localN = prefs.getInt(nKey(peerId), 0)
            val localPn = lastPn(peerId)
            // Only a different existing local id counts as a change; adopting a session when none
            // was stored reports false.
            val sessionChanged = !localSid.isNullOrBlank() && localSid != remoteSid
            // The remote session id always replaces the local one.
            val finalSid = remoteSid
            // With local n=7 and remote n=4, a merge keeps 7 so numbers are not reused, while
            // preferRemote keeps 4.
            val finalN = if (preferRemote) remoteN else maxOf(localN, remoteN)
            val finalPn = if (preferRemote) remotePn else maxOf(localPn, remotePn)
            prefs.edit()
                .putString(sidKey(peerId), finalSid)
                .putInt(nKey(peerId), finalN)
                .putInt(pnKey(peerId), finalPn)
                .remove(recoveryKey(peerId))
                .apply()
            BlobApplyResult.Ok(
                sessionId = finalSid,
                sendN = finalN,
                pn = finalPn,
                sessionChanged = sessionChanged,
            )
        }.getOrElse { t -> BlobApplyResult.Err(t.message ?: "blob_apply_failed") }
    }

    /**
     * The deviceId argument only selects the server record; local keys always use this device's
     * own id. Any thrown exception yields false.
     */
    suspend fun syncToServer(
        api: MessengerApi,
        peerId: Long,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
        deviceId: String = deviceId(),
        preferRemote: Boolean = false,
    ): Boolean =
        runCatching {
            // A missing session or blob counts as nothing to merge, so the local state is uploaded
            // unchanged.
            val remoteBlob = api.getSession(peerId, deviceId).session?.blob
            // A remote blob that fails to merge aborts the upload.
            if (remoteBlob != null &&
                applySyncBlob(
                    peerId = peerId,
                    blobB64 = remoteBlob,
                    myPrivateKeyBase64 = myPrivateKeyBase64,
                    peerPublicKeyBase64 = peerPublicKeyBase64,
                    preferRemote = preferRemote,
                ) is BlobApplyResult.Err
            ) {
                false
            } else {
                // The upload happens after the merge, so the blob sent carries the merged session
                // id and counters.
                api.putSession(
                    peerId = peerId,
                    body =
                        SessionUpsertBody(
                            sessionId = sessionId(peerId),
                            blob = buildSyncBlob(peerId, myPrivateKeyBase64, peerPublicKeyBase64),
                            wireVersion = 2,
                            deviceId = deviceId,
                        ),
                )
                true
            }
        }.getOrElse { false }

    /**
     * Removes the surplus in plain string order, not by age: with 805 seen keys and a limit of
     * 800, the first 5 names in sorted order go, and "seen_x_10" sorts before "seen_x_9".
     */
    private fun pruneSeenKeysIfNeeded(maxKeys: Int = MAX_SEEN_KEYS) {
        val seenKeys = prefs.all.keys.filter { it.startsWith("seen_") }
        if (seenKeys.size <= maxKeys) return
        val editor = prefs.edit()
        seenKeys.sorted().take(seenKeys.size - maxKeys).forEach { editor.remove(it) }
        editor.apply()
    }

    companion object {
        private const val PREFS = "qualeno_e2ee_ratchet"
        private const val BLOB_VERSION = 1
        private const val KEY_ROTATED_AT = "rotated_at_ms"
        /**
         * One limit shared by seen markers of all sessions and peers.
         */
        private const val MAX_SEEN_KEYS = 800
    }
}
