/*
 * Implements end-to-end message encryption over P-256 keys, plus the safety numbers that let two
 * users compare identity keys. Every encrypt and decrypt path runs parsePrivate/parsePublic, then
 * one or two ECDH agreements, then hkdf to a 32-byte key, then seal or open. Version 1 derives one
 * fixed key per key pair, while the ratchet path mixes in a fresh ephemeral key on each message
 * and sends its public half in the Envelope. The safety functions hash both identity keys into
 * digits, wrap them for QR codes, and classify scanned input against the expected value.
 */
package com.qualeno.messenger.crypto

import android.util.Base64
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Share-link E2EE crypto:
 *   ECDH(P-256) shared secret -> HKDF-SHA256(salt "hst-messenger-e2ee-v1", info "aes-256-gcm")
 *   -> AES-256-GCM with base64 ciphertext and 12-byte nonce.
 *
 * Public keys travel as base64 uncompressed points (0x04 || X || Y);
 * private keys as base64 PKCS#8 DER.
 */
object E2eeCrypto {

    const val WIRE_VERSION = 1
    /** Ratchet wire version with a fresh ephemeral DH key per message. */
    const val WIRE_VERSION_RATCHET = 2

    /**
     * Only encryptRatchet fills dhPub, n, pn and sessionId; version-1 envelopes leave them null.
     * The n and pn values are copied through as given and take no part in key derivation.
     */
    data class Envelope(
        val ciphertextBase64: String,
        val nonceBase64: String,
        val alg: String = ALG,
        val version: Int = WIRE_VERSION,
        val dhPub: String? = null,
        val n: Int? = null,
        val pn: Int? = null,
        val sessionId: String? = null,
    )

    // MARK: - Key generation

    /** Returns (publicKeyB64 as uncompressed point, privateKeyB64 as PKCS#8). */
    fun generateIdentityKeyPair(): Pair<String, String> {
        /**
         * Identity keys are generated on the same secp256r1 curve that parsePublic hard-codes, so
         * the exported public point always parses back.
         */
        val kpg = KeyPairGenerator.getInstance("EC")
        kpg.initialize(ECGenParameterSpec("secp256r1"))
        val kp = kpg.generateKeyPair()
        return Pair(
            Base64.encodeToString(uncompressedPoint(kp.public), Base64.NO_WRAP),
            Base64.encodeToString(kp.private.encoded, Base64.NO_WRAP),
        )
    }

    // MARK: - Encrypt / decrypt

    fun encrypt(plaintext: String, myPrivateKeyBase64: String, peerPublicKeyBase64: String): Envelope {
        val privateKey = parsePrivate(myPrivateKeyBase64)
        val publicKey = parsePublic(peerPublicKeyBase64)
        // ECDH is symmetric, so the peer's decrypt call with the opposite key pair yields the same
        // shared secret and, after hkdf, the same AES key.
        val shared = ecdh(privateKey, publicKey)
        val key = hkdf(shared, salt = SALT_V1.toByteArray(), info = ALG.toByteArray(), length = 32)
        return seal(plaintext, key, WIRE_VERSION)
    }

    fun decrypt(
        ciphertextBase64: String,
        nonceBase64: String,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
    ): String {
        val privateKey = parsePrivate(myPrivateKeyBase64)
        val publicKey = parsePublic(peerPublicKeyBase64)
        val shared = ecdh(privateKey, publicKey)
        val key = hkdf(shared, salt = SALT_V1.toByteArray(), info = ALG.toByteArray(), length = 32)
        // Any wrong key, nonce or altered ciphertext makes GCM tag verification in open throw
        // instead of returning text.
        return open(ciphertextBase64, nonceBase64, key)
    }

    /**
     * WIRE_VERSION_RATCHET encrypt for sender:
     * fresh ephemeral dh keypair, IKM = dh(ourDh, peer) || dh(ourIdentity, peer), salt = SALT_V2.
     */
    fun encryptRatchet(
        plaintext: String,
        myPrivateKeyBase64: String,
        peerPublicKeyBase64: String,
        n: Int,
        pn: Int,
        sessionId: String,
    ): Envelope {
        val myPriv = parsePrivate(myPrivateKeyBase64)
        val peer = parsePublic(peerPublicKeyBase64)
        val kpg = KeyPairGenerator.getInstance("EC")
        kpg.initialize(ECGenParameterSpec("secp256r1"))
        // The ephemeral key pair lives only in this call; its private half is dropped once the key
        // is derived, so only the recipient's identity key can rebuild it.
        val dhKp = kpg.generateKeyPair()
        // The sender's ECDH with its ephemeral key and the receiver's ECDH with dhPub compute the
        // same value, and the two identity-to-identity agreements also match, so the concatenated
        // IKM is equal on both sides.
        val ikm = ecdh(dhKp.private, peer) + ecdh(myPriv, peer)
        val key = hkdf(ikm, salt = SALT_V2.toByteArray(), info = ALG.toByteArray(), length = 32)
        val base = seal(plaintext, key, WIRE_VERSION_RATCHET)
        return base.copy(
            dhPub = Base64.encodeToString(uncompressedPoint(dhKp.public), Base64.NO_WRAP),
            n = n,
            pn = pn,
            sessionId = sessionId,
        )
    }

    /**
     * WIRE_VERSION_RATCHET decrypt:
     * IKM = dh(myIdentity, senderDhPub) || dh(myIdentity, senderIdentity), salt = SALT_V2.
     */
    fun decryptRatchet(
        ciphertextBase64: String,
        nonceBase64: String,
        myPrivateKeyBase64: String,
        senderIdentityPublicBase64: String,
        senderDhPubBase64: String,
    ): String {
        val myPriv = parsePrivate(myPrivateKeyBase64)
        val senderIdentity = parsePublic(senderIdentityPublicBase64)
        val senderDh = parsePublic(senderDhPubBase64)
        // The concatenation order must stay ephemeral-part first, then identity part, to match
        // encryptRatchet byte for byte.
        val ikm = ecdh(myPriv, senderDh) + ecdh(myPriv, senderIdentity)
        val key = hkdf(ikm, salt = SALT_V2.toByteArray(), info = ALG.toByteArray(), length = 32)
        return open(ciphertextBase64, nonceBase64, key)
    }

    // MARK: - Safety number

    /** 60-digit safety number derived from both identity keys. */
    fun safetyNumber(myIdentityKeyB64: String, peerIdentityKeyB64: String): String {
        // Sorting makes the result independent of who calls it, so both users see the same number;
        // trimming removes whitespace before the comparison.
        val sorted =
            listOf(myIdentityKeyB64.trim(), peerIdentityKeyB64.trim())
                .sorted()
        val digest = MessageDigest.getInstance("SHA-256")
        val combined = sorted.joinToString("|").toByteArray(Charsets.UTF_8)
        val hash = digest.digest(combined)
        val digits = buildString {
            for (byte in hash) {
                // Each hash byte becomes two digits, for example 0xff is 255, giving 55, and 0x05
                // gives "05"; 32 bytes yield 64 digits.
                val value = (byte.toInt() and 0xff) % 100
                append(value.toString().padStart(2, '0'))
            }
        }
        // Keeping 60 of the 64 digits and splitting them into groups of 5 gives 12 space-separated
        // groups.
        return digits.take(60).chunked(5).joinToString(" ")
    }

    /** Payload embedded in safety QR codes (digits only). */
    fun safetyQrPayload(safetyNumberDigits: String): String {
        // Removing the spaces turns a safetyNumber result into 60 bare digits; digitsOnlySafety
        // reverses this wrapping.
        val compact = safetyNumberDigits.replace(" ", "")
        return "qualeno-safety:$compact"
    }

    enum class SafetyVerifyResult {
        MATCH,
        MISMATCH,
        INVALID_PAYLOAD,
    }

    fun digitsOnlySafety(s: String): String {
        val trimmed = s.trim()
        // Only an all-lowercase or all-uppercase prefix is stripped, but the digit filter
        // afterwards drops any letters that remain.
        return trimmed.removePrefix("qualeno-safety:")
            .removePrefix("QUALENO-SAFETY:")
            .filter(Char::isDigit)
    }

    /** Compare scanned / pasted safety payload against computed number (digits-only). */
    fun classifySafetyPayload(expectedSafetyNumber: String, scannedOrPasted: String): SafetyVerifyResult {
        val scanned = scannedOrPasted.trim()
        if (scanned.isBlank()) return SafetyVerifyResult.INVALID_PAYLOAD
        val scannedLower = scanned.lowercase()
        // Input that looks like a share link is reported as invalid rather than as a mismatch, so
        // the caller can tell the user the wrong code was scanned.
        if (scannedLower.startsWith("qualeno-link:") || scannedLower.contains("/m/link/")) {
            return SafetyVerifyResult.INVALID_PAYLOAD
        }
        val expectedDigits = digitsOnlySafety(expectedSafetyNumber)
        val scanDigits = digitsOnlySafety(scanned)
        // Fewer than 20 digits on either side counts as unusable input, not as a mismatch.
        if (expectedDigits.length < 20 || scanDigits.length < 20) return SafetyVerifyResult.INVALID_PAYLOAD
        return if (expectedDigits == scanDigits) SafetyVerifyResult.MATCH else SafetyVerifyResult.MISMATCH
    }

    /**
     * INVALID_PAYLOAD and MISMATCH both come back as false here.
     */
    fun verifySafetyPayload(expectedSafetyNumber: String, scannedOrPasted: String): Boolean =
        classifySafetyPayload(expectedSafetyNumber, scannedOrPasted) == SafetyVerifyResult.MATCH

    /** Rows of digit chunks for on-screen fallback display. */
    fun safetyNumberDisplayLines(safetyNumber: String): List<String> {
        val digits = safetyNumber.filter(Char::isDigit)
        // Input with no digits is returned unchanged as a single line.
        if (digits.isBlank()) return listOf(safetyNumber)
        // A full 60-digit number gives 3 rows of 20, each shown as four 5-digit groups.
        return digits.chunked(20).map { rowDigits ->
            rowDigits.chunked(5).joinToString(" ")
        }
    }

    // MARK: - Internals

    private fun seal(plaintext: String, key: ByteArray, version: Int): Envelope {
        // A new random 12-byte nonce is drawn on every call, so the same key and plaintext never
        // produce the same ciphertext.
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        // doFinal returns the ciphertext with the 16-byte tag appended, so the encoded ciphertext
        // is 16 bytes longer than the UTF-8 plaintext.
        val sealed = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        return Envelope(
            ciphertextBase64 = Base64.encodeToString(sealed, Base64.NO_WRAP),
            nonceBase64 = Base64.encodeToString(nonce, Base64.NO_WRAP),
            version = version,
        )
    }

    private fun open(ciphertextBase64: String, nonceBase64: String, key: ByteArray): String {
        var sealed = Base64.decode(ciphertextBase64, Base64.NO_WRAP)
        val nonce = Base64.decode(nonceBase64, Base64.NO_WRAP)
        // Strip a leading 12-byte copy of the nonce if the ciphertext carries one.
        if (sealed.size > 16 + 12 && sealed.copyOf(12).contentEquals(nonce)) {
            sealed = sealed.copyOfRange(12, sealed.size)
        }
        // AES-GCM output is the plaintext followed by a 16-byte tag. A sealed empty message is
        // exactly 16 bytes, so anything shorter is refused here.
        require(sealed.size >= 16) { "decode_failed" }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, nonce))
        return String(cipher.doFinal(sealed), Charsets.UTF_8)
    }

    private fun ecdh(priv: PrivateKey, pub: PublicKey): ByteArray {
        val agreement = KeyAgreement.getInstance("ECDH")
        agreement.init(priv)
        // The second argument true marks this as the last phase, which is needed before
        // generateSecret on a two-party agreement.
        agreement.doPhase(pub, true)
        return agreement.generateSecret()
    }

    private fun parsePrivate(b64: String): PrivateKey {
        val der = Base64.decode(b64.trim(), Base64.NO_WRAP)
        val factory = KeyFactory.getInstance("EC")
        // An invalid base64 or DER input throws here, before any agreement runs.
        return factory.generatePrivate(PKCS8EncodedKeySpec(der))
    }

    private fun parsePublic(b64: String): PublicKey {
        val bytes = Base64.decode(b64.trim(), Base64.NO_WRAP)
        // Only raw uncompressed points are accepted (65 bytes, 0x04 prefix).
        if (bytes.size == 65 && bytes[0].toInt() == 0x04) {
            val parameters = AlgorithmParameters.getInstance("EC")
            parameters.init(ECGenParameterSpec("secp256r1"))
            val ecParameters = parameters.getParameterSpec(ECParameterSpec::class.java)
            // Bytes 1 to 32 are X and bytes 33 to 64 are Y, both read as unsigned big-endian
            // integers.
            val x = BigInteger(1, bytes.copyOfRange(1, 33))
            val y = BigInteger(1, bytes.copyOfRange(33, 65))
            val factory = KeyFactory.getInstance("EC")
            return factory.generatePublic(ECPublicKeySpec(ECPoint(x, y), ecParameters))
        }
        throw IllegalArgumentException("bad_peer_key")
    }

    private fun uncompressedPoint(pub: PublicKey): ByteArray {
        // The cast throws for a non-EC key; the result is always 65 bytes: 0x04, 32-byte X,
        // 32-byte Y.
        val w = (pub as ECPublicKey).w
        val x = unsigned32(w.affineX.toByteArray())
        val y = unsigned32(w.affineY.toByteArray())
        return byteArrayOf(0x04) + x + y
    }

    private fun unsigned32(value: ByteArray): ByteArray {
        var array = value
        // BigInteger may prepend 0x00 sign byte when the high bit is set.
        if (array.size > 32 && array[0] == 0.toByte()) {
            array = array.copyOfRange(array.size - 32, array.size)
        }
        if (array.size == 32) return array
        // A coordinate whose big-endian form is short, for example 31 bytes, gets one leading zero
        // byte so that X and Y each fill exactly 32 bytes.
        if (array.size < 32) {
            val padded = ByteArray(32 - array.size) + array
            return padded
        }
        // Anything still longer than 32 bytes keeps only its last 32, the low-order part.
        return array.copyOfRange(array.size - 32, array.size)
    }

    private fun hkdf(ikm: ByteArray, salt: ByteArray, info: ByteArray, length: Int): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        // Extract step: the salt keys an HMAC over the IKM to form the pseudorandom key; every
        // shown caller passes a non-empty salt.
        mac.init(SecretKeySpec(if (salt.isEmpty()) ByteArray(32) else salt, "HmacSHA256"))
        val prk = mac.doFinal(ikm)
        mac.init(SecretKeySpec(prk, "HmacSHA256"))

        var out = ByteArray(0)
        var previous = ByteArray(0)
        var counter = 1
        // Expand step: each block is HMAC of the previous block, info and a one-byte counter; with
        // length 32 the loop runs once, producing HMAC(prk, info || 0x01).
        while (out.size < length) {
            mac.reset()
            mac.update(previous)
            mac.update(info)
            mac.update(counter.toByte())
            previous = mac.doFinal()
            out += previous
            counter++
        }
        return out.copyOfRange(0, length)
    }

    /**
     * Sent as the Envelope alg value and also used as the hkdf info string.
     */
    const val ALG = "aes-256-gcm"
    const val KEY_TYPE = "p256-x963"
    /**
     * Version 1 and the ratchet use different salts, so the same IKM would still yield different
     * keys in each version.
     */
    private const val SALT_V1 = "hst-messenger-e2ee-v1"
    private const val SALT_V2 = "hst-messenger-e2ee-v2"
}
