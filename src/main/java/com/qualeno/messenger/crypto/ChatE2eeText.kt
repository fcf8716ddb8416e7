package com.qualeno.messenger.crypto

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

/**
 * DMs: on-device E2EE text send and decrypt helpers.
 *
 * Honest limit (no overclaim): this is not full Signal Double Ratchet.
 * Media and attachments may still be unencrypted.
 */
object ChatE2eeText {

    /** Shown when encryption could not complete but the message was NOT sent in clear mode. */
    fun honestyFallbackClear(): String =
        "Encrypt failed — message was not sent in the clear. Retry when keys are ready."

    /** UI label when both-key prerequisites are missing (peer likely not on QualeNo). */
    fun honestyKeysMissing(): String =
        "Peer keys not ready — message sends in the clear until both open QualeNo once (then encryption turns on)."

    /** UI label when encrypted send failed after an attempt (not the same as clear-mode). */
    fun honestySendFailed(): String =
        "Couldn’t send encrypted — check connection and Retry. Not sent in the clear."

    /** Shown when a send is queued until encryption keys are ready. */
    fun honestyQueuedForKeys(): String =
        "Queued · waiting for encryption keys…"

    /**
     * Contains "Updating", which the placeholder checks below match.
     */
    fun honestyKeysWarming(): String =
        "Updating…"

    /** Shown after a clear send while the peer's keys are still missing. */
    fun honestySentClearUntilPeerKeys(): String =
        "Sent · encryption starts when your contact opens QualeNo once (keys sync)."

    /**
     * Contains "unavailable", which the placeholder checks below match.
     */
    fun honestyUnableToDecrypt(): String =
        "Message unavailable"

    /**
     * Matches the case-insensitive "Message" placeholder check below.
     */
    fun honestyOwnRatchetUncached(): String =
        "Message"

    fun honestyE2eeActive(): String =
        "Encrypted · keys stay on your phones. Not full Signal Double Ratchet; media may still be clear."

    fun honestyPlaintext(): String =
        "Messages send right away. Encryption turns on automatically when both people have opened QualeNo."

    /**
     * encrypted is true only when the ratchet path sent the message.
     */
    data class SendResult(
        val message: MessageDto,
        val encrypted: Boolean,
    )

    /**
     * Base for E2EE send errors surfaced to callers.
     */
    open class E2eeException(message: String, cause: Throwable? = null) : Exception(message, cause)

    /**
     * Thrown only when clear sending is disallowed and keys are not ready.
     */
    class E2eeKeysMissingException(
        message: String = honestyKeysMissing(),
    ) : E2eeException(message)

    /**
     * Thrown after an encrypt or send failure; nothing was sent in the clear.
     */
    class E2eeSendFailedException(
        message: String = honestySendFailed(),
        cause: Throwable? = null,
    ) : E2eeException(message, cause)

    /**
     * Encrypt and send DM text when keys are available; otherwise send plaintext.
     * If encryption or sendEncrypted fails, [E2eeSendFailedException] is thrown and nothing is sent in the clear.
     */
    suspend fun sendPreferE2ee(
        chat: ChatRepository,
        conversationUuid: String,
        body: String,
        peerUserId: Long?,
        isGroup: Boolean,
        myPrivateKey: String?,
        peerPublicKey: String?,
        ratchet: E2eeRatchetStore?,
        replyToUuid: String? = null,
        /** When the clear-text path sends, carry the preview block so it reaches the server.
         *  Ignored on the E2EE path. */
        linkPreview: Map<String, Any?>? = null,
        /** Mention tagging: threaded to repository.sendText's clear path like linkPreview.
         *  Ignored on the E2EE path. */
        mentionedUserIds: List<Long>? = null,
        /** Extra payload for the clear path — see [ChatRepository.sendText]. */
        extraPayload: Map<String, Any?>? = null,
        /** The composer's own client_msg_id, threaded to whichever repository send path runs. */
        clientMsgId: String? = null,
        /**
         * Best-effort re-fetch of the peer public key before encrypting.
         * Null = no refresh, cache only.
         */
        refreshPeerPublicKey: (suspend () -> String?)? = null,
        /** If the private key is missing, fetch it before choosing the send path. */
        ensureMyPrivateKey: (suspend () -> String?)? = null,
        /**
         * When false, do not send plaintext when keys are missing — throw [E2eeKeysMissingException]
         * so callers can enqueue key-wait.
         */
        allowClearWhenKeysMissing: Boolean = true,
        /**
         * When true and the peer key is cached, skip the peer-key refresh.
         * When false, also refresh a cached peer key if the private key is available.
         */
        refreshPeerOnlyIfMissing: Boolean = true,
    ): SendResult {
        var priv = myPrivateKey?.takeIf { it.isNotBlank() }
        var peer = peerPublicKey?.takeIf { it.isNotBlank() }
        /**
         * Encryption is attempted only for a direct chat with a positive peer id; groups skip key
         * fetching entirely.
         */
        val wantEnc = !isGroup && peerUserId != null && peerUserId > 0
        if (wantEnc) {
            // A blank fetched key counts as missing.
            if (priv.isNullOrBlank() && ensureMyPrivateKey != null) {
                priv = ensureMyPrivateKey()?.takeIf { it.isNotBlank() }
            }
            // Refresh peer pub for this encrypt when the refresh policy allows.
            // refreshPeerOnlyIfMissing = true  → only fill missing cache (fast send path).
            // refreshPeerOnlyIfMissing = false → also refresh a cached key when the private key is present.
            val shouldRefreshPeer = refreshPeerPublicKey != null && (
                peer.isNullOrBlank() ||
                    (!refreshPeerOnlyIfMissing && !priv.isNullOrBlank())
                )
            if (shouldRefreshPeer) {
                // A failed or blank refresh is ignored and the cached peer key, if any, is kept.
                val fresh = runCatching { refreshPeerPublicKey?.invoke() }
                    .onFailure { if (it is CancellationException) throw it }
                    .getOrNull()
                    ?.takeIf { it.isNotBlank() }
                if (fresh != null) peer = fresh
            }
        }
        /**
         * A missing ratchet store counts as not ready, just like a missing key.
         */
        val ready = wantEnc &&
            !priv.isNullOrBlank() &&
            !peer.isNullOrBlank() &&
            ratchet != null
        /**
         * Checked before the !wantEnc branch, so only direct chats reach the key-wait or
         * clear-fallback decision.
         */
        if (wantEnc && !ready) {
            if (!allowClearWhenKeysMissing) {
                Log.i(
                    "ChatE2eeText",
                    "CALLFIX C-T21 keys not ready (priv=${!priv.isNullOrBlank()} peer=${!peer.isNullOrBlank()}) — queue key-wait",
                )
                // Carries the queued label rather than the default keys-missing text.
                throw E2eeKeysMissingException(honestyQueuedForKeys())
            }
            Log.i(
                "ChatE2eeText",
                "keys not ready (priv=${!priv.isNullOrBlank()} peer=${!peer.isNullOrBlank()}) — send clear",
            )
            return SendResult(
                chat.sendText(
                    conversationUuid, body, replyToUuid, linkPreview, mentionedUserIds, extraPayload,
                    clientMsgId,
                ),
                encrypted = false,
            )
        }
        if (!wantEnc) {
            return SendResult(
                chat.sendText(
                    conversationUuid, body, replyToUuid, linkPreview, mentionedUserIds, extraPayload,
                    clientMsgId,
                ),
                encrypted = false,
            )
        }
        /**
         * Every failure in this block, including the null assertions, becomes
         * E2eeSendFailedException below, so from here on a failed encrypt never falls back to a
         * clear send.
         */
        val enc = runCatching {
            val st = ratchet!!
            val peerId = peerUserId!!
            val n = st.nextSendN(peerId)
            val sid = st.sessionId(peerId)
            val pn = st.lastPn(peerId)
            val envelope = E2eeCrypto.encryptRatchet(
                body.trim(), priv!!, peer!!, n, pn, sid,
            )
            chat.sendEncrypted(
                conversationUuid,
                envelope.ciphertextBase64,
                envelope.nonceBase64,
                peerId,
                wireVersion = envelope.version,
                dhPub = envelope.dhPub,
                n = envelope.n,
                pn = envelope.pn,
                sessionId = envelope.sessionId,
                replyToUuid = replyToUuid,
                clientMsgId = clientMsgId,
            )
        }
        enc.getOrNull()?.let {
            return SendResult(it, encrypted = true)
        }
        Log.w("ChatE2eeText", "encrypt/sendEncrypted failed: ${enc.exceptionOrNull()?.message}")
        throw E2eeSendFailedException(cause = enc.exceptionOrNull())
    }

    /**
     * Decrypt one DM body for display when the row looks encrypted.
     * Uses local private key + peer public key. Plain rows and placeholder bodies are
     * returned as-is; null when the body can't be decrypted.
     */
    fun decryptBodyForDirectChat(
        message: MessageDto,
        myPrivateKey: String,
        @Suppress("UNUSED_PARAMETER") myPublicKey: String,
        peerPublicKey: String,
        ratchet: E2eeRatchetStore? = null,
        mine: Boolean,
    ): String? {
        // The heuristic lets rows still be decrypted when the isEncrypted flag is absent or false.
        val looksEnc = message.isEncrypted == true || looksLikeCiphertext(message.body)
        if (!looksEnc) return message.body
        val body = message.body
        if (body.isNullOrBlank()) return null
        // Placeholder labels stored in place of text are returned unchanged rather than decrypted;
        // these tests match the honesty labels above.
        if (body.startsWith("🔒") || body.equals("Message", ignoreCase = true) ||
            body.contains("unavailable", ignoreCase = true) ||
            body.contains("Updating", ignoreCase = true)
        ) {
            return body
        }
        val wire = message.payload ?: return if (message.isEncrypted == true) null else body
        val nonceB64 = wire.nonce?.takeIf { it.isNotBlank() }
            ?: return if (message.isEncrypted == true) null else body
        // Rows without a wire version are treated as version 1, the non-ratchet scheme.
        val version = wire.wireVersion ?: 1
        // Own rows at version 2 or later are never decrypted here; they return null without a
        // decrypt attempt.
        if (mine && version >= 2) return null
        return runCatching {
            if (version >= 2) {
                // This return leaves decryptBodyForDirectChat with null, because runCatching is
                // inline.
                val dhPub = wire.dhPub?.takeIf { it.isNotBlank() } ?: return null
                val plain = E2eeCrypto.decryptRatchet(
                    body,
                    nonceB64,
                    myPrivateKey,
                    peerPublicKey,
                    dhPub,
                )
                val sid = wire.sessionId
                val n = wire.n
                // Runs only after decryptRatchet returned, so a failed decrypt never marks the
                // counter seen.
                if (ratchet != null && !sid.isNullOrBlank() && n != null) {
                    ratchet.markSeen(sid, n)
                }
                plain
            } else {
                E2eeCrypto.decrypt(
                    body, nonceB64, myPrivateKey, peerPublicKey,
                )
            }
        }.getOrNull()
    }

    /**
     * Heuristic for base64 or URL-safe base64 text. Example: 24 chars holding 21 letters or digits
     * plus "+==" gives 21/24 = 0.875 and passes; with 20 of 24 it is 0.833 and fails. A single
     * unbroken word of 20 or more letters also passes.
     */
    fun looksLikeCiphertext(body: String?): Boolean {
        val t = body?.trim().orEmpty()
        // Placeholder labels are shorter than this and are also excluded explicitly below.
        if (t.length < 16) return false
        if (t.startsWith("🔒") || t.equals("Message", ignoreCase = true) ||
            t.contains("unavailable", ignoreCase = true) || t.contains("Updating", ignoreCase = true)
        ) {
            return false
        }
        if (t.any { it.isWhitespace() }) return false
        // Maps URL-safe characters so both base64 alphabets count alike.
        val stripped = t.replace('-', '+').replace('_', '/')
        if (!stripped.all { it.isLetterOrDigit() || it == '+' || it == '/' || it == '=' }) return false
        val base64ish = stripped.count { it.isLetterOrDigit() }
        // The length is unchanged by the character mapping, so in effect at least 20 characters
        // are needed.
        return base64ish.toFloat() / stripped.length >= 0.85f && stripped.length >= 20
    }

}
