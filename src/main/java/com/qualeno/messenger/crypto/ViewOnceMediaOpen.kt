/*
 * Turns view-once message material into something a viewer can show, and supplies the user-facing
 * phase and retry text from ViewOnceHonesty. prepareForViewer checks the URL. For unencrypted
 * media it returns that URL directly; otherwise it hands the envelope to
 * E2eeMediaDownloader.fetchAndDecrypt along with the cache directory. Every failure returns an Err
 * whose PendingRetry holds the original material, so a retry can call prepareForViewer again with
 * it. A Ready result's deleteLocalFile is meant to be passed to wipeLocal once the viewer closes.
 */
package com.qualeno.messenger.crypto

import java.io.File

/**
 * View-once media open orchestration.
 *
 * Phases:
 * 1. Opening — download + decrypt
 * 2. Displaying — viewer
 * 3. Closing — [wipeLocal] removes plaintext cache file
 *
 * Retry re-downloads the same [OpenMaterial].
 */
object ViewOnceMediaOpen {

    /**
     * Input for one open attempt: encrypted selects the decrypt path, and envelope is needed only
     * when encrypted is true.
     */
    data class OpenMaterial(
        val messageUuid: String,
        val oneTimeUrl: String,
        val mediaType: String,
        /** Server time hint when URL expires. */
        val expiresHint: String? = null,
        val encrypted: Boolean = false,
        val envelope: E2eeMedia.MediaEnvelope? = null,
    )

    sealed class PrepareResult {
        data class Ready(
            val localUri: String,
            /** Decrypted temp file; null when not encrypted. Delete after viewer closes. */
            val deleteLocalFile: java.io.File?,
            val mediaType: String,
            val expiresHint: String?,
            val messageUuid: String,
        ) : PrepareResult()

        /**
         * message is the user-facing text, and retry keeps the same material, message and reason.
         */
        data class Err(
            val reason: E2eeMediaDownloader.FailReason,
            val message: String,
            val retry: PendingRetry,
        ) : PrepareResult()
    }

    /** State captured when download/decrypt fails — user may Retry. */
    data class PendingRetry(
        val material: OpenMaterial,
        val error: String,
        val reason: E2eeMediaDownloader.FailReason,
    )

    fun phaseOpening(encrypted: Boolean): String = ViewOnceHonesty.busyOpeningHint(encrypted)

    /** Busy hint for the current opening state. */
    fun phaseBusy(encrypted: Boolean, retrying: Boolean = false, loadingMedia: Boolean = false): String =
        ViewOnceHonesty.busyHintFor(
            ViewOnceHonesty.resolveBusyKind(
                encrypted = encrypted,
                retrying = retrying,
                loadingMedia = loadingMedia,
            ),
        )

    fun retryLabel(): String = "Retry open"

    fun dismissLabel(): String = "Dismiss"

    fun retryHonesty(): String = ViewOnceHonesty.retryHint()

    fun honestyFootnote(): String = ViewOnceHonesty.honestyFootnote()

    fun partialOemHonesty(): String = ViewOnceHonesty.partialOemHint()

    /** Delete local decrypted bytes after viewer close — best-effort local wipe. */
    fun wipeLocal(file: java.io.File?) {
        // Null means nothing was written locally, as with the Ready returned on the unencrypted
        // path.
        if (file == null) return
        // Failures from exists or delete are swallowed and delete's boolean result is ignored, so
        // a file that could not be removed goes unreported.
        runCatching {
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Prepare local file for viewer.
     * Temp files use the `vo_` prefix; UI must not frame plaintext as encrypted storage.
     */
    fun prepareForViewer(
        material: OpenMaterial,
        cacheDir: java.io.File,
    ): PrepareResult {
        // Trimming makes a URL of only spaces count as blank, giving NO_URL instead of a download
        // attempt.
        val url = material.oneTimeUrl.trim()
        if (url.isBlank()) {
            val reason = E2eeMediaDownloader.FailReason.NO_URL
            val msg = ViewOnceHonesty.hintForFailReason(reason)
            return PrepareResult.Err(reason, msg, PendingRetry(material, msg, reason))
        }

        // Plain media skips download entirely: the remote URL itself becomes localUri and there is
        // no file to wipe.
        if (!material.encrypted) {
            return PrepareResult.Ready(
                localUri = url,
                deleteLocalFile = null,
                mediaType = material.mediaType,
                expiresHint = material.expiresHint,
                messageUuid = material.messageUuid,
            )
        }

        val envelope = material.envelope
        // Encrypted material without an envelope fails as MISSING_KEYS before any network call.
        if (envelope == null) {
            val reason = E2eeMediaDownloader.FailReason.MISSING_KEYS
            val msg = ViewOnceHonesty.hintForFailReason(reason)
            return PrepareResult.Err(reason, msg, PendingRetry(material, msg, reason))
        }

        // The id passed down is prefixed, so message "abc" becomes "vo_abc", while Ready keeps the
        // unprefixed messageUuid.
        return when (
            val r = E2eeMediaDownloader.fetchAndDecrypt(
                remoteUrl = url,
                envelope = envelope,
                cacheDir = cacheDir,
                messageUuid = "vo_${material.messageUuid}",
            )
        ) {
            is E2eeMediaDownloader.Result.Ok ->
                PrepareResult.Ready(
                    localUri = r.localUri,
                    deleteLocalFile = r.localFile,
                    mediaType = material.mediaType,
                    expiresHint = material.expiresHint,
                    messageUuid = material.messageUuid,
                )
            is E2eeMediaDownloader.Result.Err -> {
                // Known reasons get the ViewOnceHonesty hint; only UNKNOWN falls back to the
                // downloader's own message.
                val msg = r.reason
                    .takeIf { it != E2eeMediaDownloader.FailReason.UNKNOWN }
                    ?.let { ViewOnceHonesty.hintForFailReason(it) }
                    ?: r.message
                PrepareResult.Err(r.reason, msg, PendingRetry(material, msg, r.reason))
            }
        }
    }
}
