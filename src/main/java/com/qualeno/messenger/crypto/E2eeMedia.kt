/*
 * Encrypts attachment bytes with AES-256-GCM and packs the base64 key and nonce, with type,
 * caption, mime, name and size, into a compact JSON body. sealBytes produces the AttachmentSeal
 * that buildBodyJson consumes. parseBodyJson rebuilds a MediaEnvelope whose key and nonce fields
 * match what openBytes and tryOpenBytes take. The label helpers turn an envelope or a bare inner
 * type into display text. Each call builds its own Cipher and SecureRandom, so no mutable state is
 * shared.
 */
package com.qualeno.messenger.crypto

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

/**
 * Client-side attachment envelope for E2EE transport.
 * body_json carries keys, mime, inner_type, filename.
 */
object E2eeMedia {
    /**
     * A 128-bit tag adds 16 bytes to every ciphertext, so a 1000-byte file seals to 1016 bytes.
     */
    private const val GCM_TAG_BITS = 128
    private const val NONCE_BYTES = 12
    private const val KEY_BYTES = 32

    data class AttachmentSeal(
        val ciphertext: ByteArray,
        val keyBase64: String,
        val nonceBase64: String,
    )

    data class MediaEnvelope(
        val innerType: String,
        val caption: String?,
        val mediaKeyBase64: String,
        val mediaNonceBase64: String,
        val mime: String?,
        val fileName: String?,
        val size: Long,
    )

    /**
     * 32 bytes makes SecretKeySpec an AES-256 key.
     */
    fun randomKey(): ByteArray = ByteArray(KEY_BYTES).apply { SecureRandom().nextBytes(this) }

    /** Encrypt raw bytes with AES-256-GCM. The nonce is returned separately in the seal. */
    fun sealBytes(plain: ByteArray, key: ByteArray = randomKey()): AttachmentSeal {
        // A new nonce is drawn on every call, so sealing twice with the same caller-supplied key
        // still uses different nonces.
        val nonce = ByteArray(NONCE_BYTES).apply { SecureRandom().nextBytes(this) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key, "AES"),
            GCMParameterSpec(GCM_TAG_BITS, nonce),
        )
        // GCM appends the tag to the output, so even an empty plaintext yields 16 bytes.
        val ciphertext = cipher.doFinal(plain)
        return AttachmentSeal(
            ciphertext = ciphertext,
            keyBase64 = Base64.encodeToString(key, Base64.NO_WRAP),
            nonceBase64 = Base64.encodeToString(nonce, Base64.NO_WRAP),
        )
    }

    fun openBytes(ciphertext: ByteArray, keyBase64: String, nonceBase64: String): ByteArray {
        require(keyBase64.isNotBlank()) { "missing media key" }
        require(nonceBase64.isNotBlank()) { "missing media nonce" }
        // A real seal is never empty, because it always carries at least the 16 tag bytes.
        require(ciphertext.isNotEmpty()) { "empty ciphertext" }
        val key = Base64.decode(keyBase64, Base64.NO_WRAP)
        val nonce = Base64.decode(nonceBase64, Base64.NO_WRAP)
        // Lengths are checked after decoding because the base64 text length alone does not fix the
        // byte count; malformed base64 makes decode throw before these checks.
        require(key.size == KEY_BYTES) { "invalid media key length" }
        require(nonce.size == NONCE_BYTES) { "invalid media nonce length" }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key, "AES"),
            GCMParameterSpec(GCM_TAG_BITS, nonce),
        )
        // Throws if the key, nonce or ciphertext do not match the tag, so tampered or wrongly
        // keyed data never returns plaintext.
        return cipher.doFinal(ciphertext)
    }

    /**
     * Any failure, whether a require, a decode error or a tag mismatch, collapses to null.
     */
    fun tryOpenBytes(ciphertext: ByteArray, keyBase64: String, nonceBase64: String): ByteArray? =
        runCatching { openBytes(ciphertext, keyBase64, nonceBase64) }.getOrNull()

    /**
     * A blank caption falls back to a fixed label; voice ignores the caption entirely. The parse
     * default "file" lands in else, where even a blank caption is returned as is.
     */
    fun previewLabel(env: MediaEnvelope): String =
        when (env.innerType) {
            "image" -> env.caption?.takeIf { it.isNotBlank() } ?: "Photo"
            "video_note", "video" -> env.caption?.takeIf { it.isNotBlank() } ?: "Video"
            "voice" -> "Voice note"
            "document" -> env.fileName ?: "Document"
            else -> env.caption ?: "Encrypted media"
        }

    fun placeholderLabel(innerType: String?): String =
        when (innerType) {
            "image" -> "Encrypted photo"
            "video_note", "video" -> "Encrypted video"
            "voice" -> "Encrypted voice note"
            "document" -> "Encrypted file"
            else -> "Encrypted media"
        }

    fun clientDecryptHonesty(): String = MediaDecryptHonesty.clientDecryptFootnote()

    fun buildBodyJson(
        innerType: String,
        caption: String?,
        seal: AttachmentSeal,
        mime: String?,
        fileName: String?,
        size: Long,
    ): String {
        val o = JSONObject()
        o.put("v", 1)
        o.put("kind", "media")
        o.put("t", innerType)
        // Blank optional fields are left out, and parseBodyJson maps absent fields to null, so a
        // blank caption comes back as null.
        if (!caption.isNullOrBlank()) o.put("caption", caption)
        o.put("mk", seal.keyBase64)
        o.put("mn", seal.nonceBase64)
        if (!mime.isNullOrBlank()) o.put("mime", mime)
        if (!fileName.isNullOrBlank()) o.put("name", fileName)
        o.put("size", size)
        return o.toString()
    }

    fun parseBodyJson(plain: String): MediaEnvelope? {
        // Text that is not a JSON object is rejected before the parser runs.
        val trimmed = plain.trim().takeIf { it.startsWith("{") } ?: return null
        return runCatching {
            val o = JSONObject(trimmed)
            // runCatching is inline, so this return exits parseBodyJson directly.
            if (o.optString("kind") != "media") return null
            val mk = o.optString("mk").takeIf { it.isNotBlank() } ?: return null
            val mn = o.optString("mn").takeIf { it.isNotBlank() } ?: return null
            // A missing size becomes 0.
            MediaEnvelope(
                innerType = o.optString("t").ifBlank { "file" },
                caption = o.optString("caption").takeIf { it.isNotBlank() },
                mediaKeyBase64 = mk,
                mediaNonceBase64 = mn,
                mime = o.optString("mime").takeIf { it.isNotBlank() },
                fileName = o.optString("name").takeIf { it.isNotBlank() },
                size = o.optLong("size", 0L),
            )
        }.getOrNull()
    }
}
