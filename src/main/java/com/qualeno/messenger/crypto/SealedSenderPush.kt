/*
 * Turns push-payload string fields and per-message sealed flags into display decisions: whether a
 * notification hides its title and body, which conversation a tap opens, and which envelope state
 * and hint text a message row shows. The push-side helpers read a Map<String, String> in which
 * flags count only as the exact string "1". The row-side helpers take nullable Booleans and mode
 * strings. resolveEnvelopeState folds those into one EnvelopeState, which envelopeHint and
 * showsRetryCta then read. The object holds no mutable state, so its functions can be called in
 * any order.
 */
package com.qualeno.messenger.crypto

/**
 * Optional sealed_sender FCM intent helpers (Android). Best-effort unlinkable envelope only —
 * not Signal-parity anonymous delivery.
 */
object SealedSenderPush {
    /**
     * These two strings replace the real title and body whenever content is hidden, so a
     * notification never shows an empty title or body.
     */
    const val OPAQUE_TITLE = "Messenger"
    const val OPAQUE_BODY = "New message"

    /**
     * pushEnvelopeHint uses this as the default honesty tag, and resolveEnvelopeState treats it as
     * one of the tags that make a row Active.
     */
    const val SEALED_HONESTY_BEST_EFFORT = "best_effort"

    /**
     * classifyError produces these kinds from a downloader fail reason, and hintForError turns
     * each kind into its hint text.
     */
    enum class ErrorKind { Network, KeysMissing, Unknown }

    /**
     * busyLabel maps each busy kind to its in-progress label.
     */
    enum class BusyKind { Decrypting, Opening, Notify, Retry }

    /** Locked vocabulary for encrypted-chat sealed UI state. */
    enum class EnvelopeState {
        None,
        Active,
        Unavailable,
        SoftFallback,
        Busy,
        Empty,
        Error,
        /** Missing conversation UUID — informational, Retry will not fix. */
        EmptyUuid,
        /** Metadata-minimized but envelope not yet opened this session — tap opens chat to decrypt. */
        Idle,
        /** Envelope not yet opened/persisted but retry is worth attempting. */
        Waiting,
        /** Envelope decrypted on this device. */
        Ready,
    }

    /** True when the push payload must not show a title or preview. */
    fun forceOpaque(data: Map<String, String>): Boolean {
        // Any one matching check hides content. Values are compared as exact strings, so "opaque"
        // = "true" does not count. For example, {"sealed_mode":"fallback"} alone returns true.
        if (data["opaque"] == "1") return true
        if (data["message_type"] == "encrypted") return true
        // A missing key becomes "", which matches neither mode.
        val mode = data["sealed_mode"].orEmpty()
        if (mode == "active" || mode == "fallback") return true
        if (data["sealed_sender"] == "1") return true
        if (data["metadata_minimized"] == "1") return true
        return false
    }

    /**
     * An encrypted payload without sealed_sender "1" counts as unavailable. For example,
     * {"message_type":"encrypted"} alone returns true.
     */
    fun isSealedUnavailable(data: Map<String, String>): Boolean =
        data["sealed_mode"] == "fallback" ||
            (data["message_type"] == "encrypted" && data["sealed_sender"] != "1")

    fun isMetadataMinimized(data: Map<String, String>): Boolean {
        // forceOpaque already returns true for metadata_minimized "1", so the result always equals
        // forceOpaque(data).
        return data["metadata_minimized"] == "1" || forceOpaque(data)
    }

    /**
     * When content is visible, a null or blank raw title still falls back to OPAQUE_TITLE, so the
     * result is never empty.
     */
    fun displayTitle(
        rawTitle: String?,
        data: Map<String, String>,
    ): String =
        if (forceOpaque(data)) OPAQUE_TITLE else rawTitle?.takeIf { it.isNotBlank() } ?: OPAQUE_TITLE

    /**
     * The raw body is shown only when the payload is not opaque and showPreview is set. Even then,
     * the checks below swap in OPAQUE_BODY for text that looks like encoded or encrypted data.
     */
    fun displayBody(
        rawBody: String?,
        showPreview: Boolean,
        data: Map<String, String>,
    ): String =
        if (!forceOpaque(data) && showPreview) {
            // A null body becomes "" and takes the blank branch. This is why the rawBody!! in the
            // final branch only runs on non-blank text.
            val text = rawBody?.trim().orEmpty()
            when {
                text.isBlank() -> OPAQUE_BODY
                // This catches runs of more than 160 characters drawn only from letters, digits
                // and +/=_-. A 200-character base64 string is hidden, but a 200-character sentence
                // passes because spaces are outside the set.
                text.length > 160 && text.all { it.isLetterOrDigit() || it in "+/=_-" } -> OPAQUE_BODY
                // This catches more than 80 characters that are all hex digits, in either letter
                // case.
                text.length > 80 &&
                    text.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' } -> OPAQUE_BODY
                // This catches text over 40 characters that starts with "{" and contains a quoted
                // nonce, ciphertext or cipher key, so it looks like an encrypted JSON payload.
                text.length > 40 &&
                    text.trimStart().startsWith("{") &&
                    (
                        text.contains("\"nonce\"") ||
                            text.contains("\"ciphertext\"") ||
                            text.contains("\"cipher\"")
                    ) -> OPAQUE_BODY
                else -> rawBody!!.trim()
            }
        } else {
            // This branch covers both an opaque payload and previews switched off by the caller.
            OPAQUE_BODY
        }

    /**
     * The hint functions from here on return fixed user-facing text. envelopeHint, hintForError,
     * busyLabel and pushEnvelopeHint choose among them.
     */
    fun sealedUnavailableHint(): String =
        "Sealed sender off · notifications still hide previews (best-effort, not Signal)"

    fun sealedActiveHint(): String =
        "Metadata minimized on notify · conversation id still used to open chat"

    fun sealedSoftFallbackHint(): String =
        "Envelope honesty soft-fallback · treating as minimized (best-effort, not Signal)"

    fun sealedBusyHint(): String = "Decrypting sealed envelope…"

    fun sealedEmptyHint(): String =
        "Couldn’t open sealed envelope — Retry decrypt; server never held plaintext."

    fun sealedEmptyPreviewHint(): String =
        "No preview in tray — sealed path hides body until you open the chat."

    fun sealedErrorHint(): String =
        "Sealed envelope error — Retry decrypt when keys sync (best-effort, not Signal)."

    fun sealedNetworkErrorHint(): String =
        "Couldn’t reach sealed envelope path. Check your connection and Retry decrypt."

    fun sealedKeysMissingHint(): String =
        "Sealed envelope waiting on keys — Sync sessions, then Retry decrypt (best-effort)."

    fun sealedWaitingHint(): String =
        "Waiting to decrypt sealed envelope — tap Retry when ready; server never held plaintext."

    fun sealedIdleHint(): String =
        "Sealed notify minimized — open chat to decrypt on-device (best-effort, not Signal)."

    fun sealedReadyHint(): String =
        "Envelope opened on this device — push stayed preview-free; UUID used for tap-to-open only."

    fun sealedRetryHint(): String =
        "Retry decrypt when keys sync — sealed path is best-effort only."

    fun sealedEmptyNoRetryHint(): String =
        "Empty — missing chat id / envelope gone; Retry cannot invent a sealed open path from the server."

    fun sealedSoftFailHint(): String =
        "Soft fail — Retry decrypt when keys/network recover; EmptyUuid needs open Messenger (no chat id)."

    /**
     * This returns exactly the same text as sealedEmptyHint.
     */
    fun sealedEmptyOrErrorHint(): String = sealedEmptyHint()

    fun sealedDismissHint(): String =
        "Dismiss — reopen the chat anytime; sealed path stays best-effort on this device."

    fun sealedPartialLiveHint(): String =
        "Partial until live prove — best-effort sealed path; not Signal cert / unlinkable envelopes."

    fun sealedRoutingHonestHint(): String =
        "Server may still see conversation routing — sealed path only hides push preview/sender labels (not Signal unlinkable)."

    fun sealedHonestyFootnote(): String =
        "Best-effort sealed path — not Signal sealed sender. Push may still carry conversation UUID; server is not blind to routing. Partial until live prove."

    fun sealedRetryBusyHint(): String = "Retrying sealed envelope decrypt…"

    fun openingBusyHint(): String = "Opening sealed chat…"

    fun notifyBusyHint(): String = "Preparing sealed notify…"

    fun decryptBusyHint(): String = "Decrypting sealed envelope on-device…"

    fun emptyUuidHint(): String =
        "Sealed notify missing chat id — open Messenger to find the conversation (best-effort)."

    fun metadataMinimizedHint(): String =
        "Push omits preview/sender labels — conversation UUID kept for tap-to-open (not Signal unlinkable)."

    fun tapOpenHint(): String =
        "Tap opens chat via conversation UUID — UUID is not hidden (honest gap vs Signal)."

    /** Always best-effort, not Signal parity. */
    fun signalParityHonest(): Boolean = false

    /**
     * Only DOWNLOAD and MISSING_KEYS get their own kinds. A null reason and every other reason
     * become Unknown.
     */
    fun classifyError(reason: E2eeMediaDownloader.FailReason?): ErrorKind =
        when (reason) {
            E2eeMediaDownloader.FailReason.DOWNLOAD -> ErrorKind.Network
            E2eeMediaDownloader.FailReason.MISSING_KEYS -> ErrorKind.KeysMissing
            else -> ErrorKind.Unknown
        }

    /**
     * Each when over these enums is exhaustive, so adding a new kind makes this function fail to
     * compile until the kind is mapped.
     */
    fun hintForError(kind: ErrorKind): String =
        when (kind) {
            ErrorKind.Network -> sealedNetworkErrorHint()
            ErrorKind.KeysMissing -> sealedKeysMissingHint()
            ErrorKind.Unknown -> sealedErrorHint()
        }

    fun busyLabel(kind: BusyKind): String =
        when (kind) {
            BusyKind.Opening -> openingBusyHint()
            BusyKind.Notify -> notifyBusyHint()
            BusyKind.Decrypting -> decryptBusyHint()
            BusyKind.Retry -> sealedRetryBusyHint()
        }

    /**
     * A whitespace-only id becomes null. pushEnvelopeHint relies on that null to pick the
     * missing-id hint.
     */
    fun conversationUuidForIntent(data: Map<String, String>): String? =
        data["conversation_uuid"]?.trim()?.takeIf { it.isNotBlank() }

    /**
     * This follows the same trim-and-blank rule as the id, and falls back to "direct" unless the
     * caller passes another fallback.
     */
    fun conversationTypeForIntent(
        data: Map<String, String>,
        fallback: String = "direct",
    ): String = data["conversation_type"]?.trim()?.takeIf { it.isNotBlank() } ?: fallback

    /**
     * Only an explicit false counts as unavailable, and a null sealedSender does not. For example,
     * encrypted with mode null and sender null returns false, but sender false returns true.
     */
    fun messageSealedUnavailable(
        sealedSender: Boolean?,
        sealedMode: String?,
        isEncrypted: Boolean,
    ): Boolean {
        if (!isEncrypted) return false
        if (sealedMode == "fallback") return true
        return sealedSender == false
    }

    /**
     * Metadata minimized = UI should hide unhonest sender/preview framing.
     */
    fun messageMetadataMinimized(
        sealedMetadataMinimized: Boolean?,
        sealedMode: String?,
        isEncrypted: Boolean,
    ): Boolean {
        if (!isEncrypted) return false
        if (sealedMetadataMinimized == true) return true
        return sealedMode == "active" || sealedMode == "fallback"
    }

    /**
     * The session flags are checked first, in a fixed order, and the first true flag decides the
     * state. For example, decrypting and decryptHardError both true gives Busy. Moving a check
     * changes which state the UI shows.
     */
    fun resolveEnvelopeState(
        isEncrypted: Boolean,
        sealedSender: Boolean?,
        sealedMode: String?,
        sealedMetadataMinimized: Boolean?,
        sealedHonesty: String?,
        decrypting: Boolean = false,
        /** Persisted/cached row not replaced by a notify-payload plaintext this session. */
        decryptFailedOrEmpty: Boolean = false,
        missingConversationUuid: Boolean = false,
        /** Hard decrypt error (network, missing keys, etc.). */
        decryptHardError: Boolean = false,
        /** Lightweight waiting signal for cold-start/deep-link states before Retry taps. */
        waitingKeys: Boolean = false,
        /** Plaintext recovered on this device — Ready envelope state. */
        hasDecryptedPlaintext: Boolean = false,
        /** Metadata-minimized envelope, not yet opened/decrypted this session. */
        idleMinimized: Boolean = false,
    ): EnvelopeState {
        // Plaintext messages get None no matter what other flags are set.
        if (!isEncrypted) return EnvelopeState.None
        // Informational tap-to-open-only: no uuid → retry prompts would lie.
        if (missingConversationUuid) return EnvelopeState.EmptyUuid
        // Decrypt in-flight wins — Busy must beat stale Retryable empty/error/waiting.
        if (decrypting) return EnvelopeState.Busy
        // Honest waiting CTA until Retry actually fires.
        if (waitingKeys) return EnvelopeState.Waiting
        // Hard decrypt errors before soft empty so the UI shows the specific cause.
        if (decryptHardError) return EnvelopeState.Error
        // Ready is reached only when no failure or waiting flag is set, so a stale failure flag
        // hides recovered plaintext.
        if (decryptFailedOrEmpty) return EnvelopeState.Empty
        if (hasDecryptedPlaintext) return EnvelopeState.Ready
        // Metadata-minimized tap state wins over soft SealedMode=fallback so rows stay mapped to Idle until decrypt fires.
        if (idleMinimized) return EnvelopeState.Idle
        // Passing true is correct here because unencrypted input has already returned None.
        if (messageSealedUnavailable(sealedSender, sealedMode, isEncrypted = true)) {
            return EnvelopeState.Unavailable
        }
        // Both values are trimmed, and null becomes "", before the comparisons below.
        val mode = sealedMode?.trim().orEmpty()
        val honesty = sealedHonesty?.trim().orEmpty()
        val minimized = sealedMetadataMinimized == true
        // Here server metadata chooses between Active and SoftFallback. Every combination that
        // matches nothing lands on SoftFallback. For example, mode "legacy" with no other tags
        // gives SoftFallback, while mode "fallback" has already returned Unavailable above.
        return when {
            mode == "active" || minimized -> EnvelopeState.Active
            // A sealedSender of true makes the row Active even when the mode is empty.
            sealedSender == true -> EnvelopeState.Active
            // Any explicit backend honesty tag = active minimized path.
            honesty == SEALED_HONESTY_BEST_EFFORT || honesty.isNotEmpty() -> EnvelopeState.Active
            // Legacy/soft-fallback tolerance: missing or unknown sealed_mode never false-locks UI.
            mode.isEmpty() && honesty.isEmpty() && sealedSender == null && sealedMetadataMinimized == null ->
                EnvelopeState.SoftFallback
            else -> EnvelopeState.SoftFallback
        }
    }

    /** Labels for message rows / previews — null when no hint text. */
    fun envelopeHint(state: EnvelopeState): String? =
        when (state) {
            // None maps to null, so the caller shows no label for plaintext messages.
            EnvelopeState.None -> null
            EnvelopeState.Active -> sealedActiveHint()
            EnvelopeState.Unavailable -> sealedUnavailableHint()
            EnvelopeState.SoftFallback -> sealedSoftFallbackHint()
            EnvelopeState.Busy -> sealedBusyHint()
            EnvelopeState.Empty -> sealedEmptyHint()
            EnvelopeState.Error -> sealedErrorHint()
            EnvelopeState.EmptyUuid -> sealedEmptyNoRetryHint()
            EnvelopeState.Idle -> sealedIdleHint()
            EnvelopeState.Waiting -> sealedWaitingHint()
            EnvelopeState.Ready -> sealedReadyHint()
        }

    /** UI may offer Retry decrypt CTA (local decrypt only — never invent server plaintext). */
    fun showsRetryCta(state: EnvelopeState): Boolean =
        when (state) {
            // EmptyUuid and Busy are left out: with no chat id, Retry has nothing to open, and a
            // decrypt is already running during Busy.
            EnvelopeState.Empty,
            EnvelopeState.Error,
            EnvelopeState.Waiting,
            -> true
            else -> false
        }

    /** Hint text for a push payload — best-effort sealed metadata only. */
    fun pushEnvelopeHint(data: Map<String, String>): String {
        // A missing or blank tag defaults to best_effort. This value is used only in the opaque
        // branch below.
        val honest = data["sealed_honesty"].orEmpty().ifBlank { SEALED_HONESTY_BEST_EFFORT }
        val uuid = conversationUuidForIntent(data)
        // An opaque push with no usable conversation id gets the missing-id hint before any other
        // check runs.
        if (uuid == null && forceOpaque(data)) {
            return emptyUuidHint()
        }
        return when {
            // The unavailable check comes before the server-supplied hint. For example,
            // {"sealed_mode":"fallback","conversation_uuid":"x","sealed_hint":"h"} returns the
            // unavailable hint, not "h".
            isSealedUnavailable(data) -> sealedUnavailableHint()
            // A non-blank sealed_hint from the payload is shown exactly as sent.
            data["sealed_hint"].orEmpty().isNotBlank() -> data["sealed_hint"].orEmpty()
            // For example, with no honesty tag this returns "best_effort · " followed by the
            // active hint.
            forceOpaque(data) -> "$honest · ${sealedActiveHint()}"
            else -> sealedHonestyFootnote()
        }
    }
}
