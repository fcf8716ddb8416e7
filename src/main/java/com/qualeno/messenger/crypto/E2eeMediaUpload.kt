/*
 * Holds the fixed user-facing text for encrypted media uploads in the composer, plus a few small
 * decision helpers. Phase moves from SEALING to UPLOADING, and phaseLabel names each step.
 * canRetryHttp decides from a status code whether Retry should be offered. userMessage picks one
 * of the failure messages by matching words in an exception's message.
 */
package com.qualeno.messenger.crypto

/**
 * Client-only copy for encrypted composer uploads.
 */
object E2eeMediaUpload {
    const val HONESTY =
        "Encrypted on this device after success — server stores ciphertext, not media keys."

    const val LABEL_RETRY = "Retry"

    const val LABEL_DISMISS = "Dismiss"

    fun emptyHint(): String =
        "No media selected — pick a file, then encrypt & send (not sent until upload succeeds)."

    fun errorHint(): String =
        "Encrypted media send failed — Retry when ready; nothing claimed sent without success."

    fun dismissHint(): String =
        "Dismissed upload error — media was not sent; Retry encrypt & upload when ready (no fake sent)."

    fun encryptSuccessRequiredHint(): String =
        "No fake encrypted/sent without success — local seal + ciphertext upload must both complete."

    fun softFailHint(): String =
        "Soft fail — Retry encrypted upload when network recovers; missing peer keys need the peer online first."

    fun notMetaHint(): String =
        "Not Meta Cloud / WhatsApp Business media upload — local seal + opaque ciphertext only; Partial until live prove."

    fun noPlaintextUploadHint(): String =
        "No plaintext upload — only opaque ciphertext after local seal; soft Retry/Dismiss (Partial until live prove)."

    fun busySealHint(): String = "Encrypting media on this device…"

    fun busyUploadHint(): String = "Uploading opaque ciphertext…"

    fun phaseLabel(phase: Phase): String =
        when (phase) {
            Phase.SEALING -> "Encrypting…"
            Phase.UPLOADING -> "Uploading encrypted…"
        }

    fun retryLabel(): String = "Retry encrypted upload"

    /**
     * A null code (no HTTP response) is retryable. 408, 429 and 5xx are retryable, while 413 and
     * other codes are not, e.g. 503 gives true and 404 gives false.
     */
    fun canRetryHttp(code: Int?): Boolean =
        code == null || code != 413 && (code == 429 || code == 408 || code in 500..599)

    fun missingPeerKeysMessage(): String =
        "Peer has no encryption keys — cannot send encrypted media. Ask them to open Messenger once."

    fun sealFailedMessage(): String =
        "Couldn’t encrypt this media. Retry or send a smaller file — not sent until seal succeeds."

    /**
     * Trimmed detail is shown after the dash; null or blank detail falls back to the generic Retry
     * text.
     */
    fun uploadFailedMessage(detail: String? = null): String {
        val d = detail?.trim().orEmpty()
        return if (d.isNotBlank()) "Encrypted upload failed — $d" else "Encrypted upload failed — tap Retry (not sent)"
    }

    /**
     * Branch order matters. "No encryption keys" is checked first, then a message with both
     * "encrypt" and "fail" (e.g. "encrypt step failed") gets the seal text. Any other non-blank
     * text, e.g. "timeout", gives "Encrypted upload failed — timeout".
     */
    fun userMessage(throwable: Throwable): String {
        val msg = throwable.message?.trim().orEmpty()
        return when {
            msg.contains("no encryption keys", ignoreCase = true) -> missingPeerKeysMessage()
            msg.contains("encrypt", ignoreCase = true) && msg.contains("fail", ignoreCase = true) -> sealFailedMessage()
            msg.isNotBlank() -> uploadFailedMessage(msg)
            else -> uploadFailedMessage()
        }
    }

    /**
     * Only SEALING and UPLOADING exist, so phaseLabel has no idle or failed state to label.
     */
    enum class Phase {
        SEALING,
        UPLOADING,
    }
}
