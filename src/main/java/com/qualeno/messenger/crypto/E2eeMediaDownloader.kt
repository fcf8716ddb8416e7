/*
 * Turns an encrypted media envelope and a download URL into a plaintext file in the app cache, and
 * maps phases and failure reasons to UI text. fetchAndDecrypt checks for an earlier decrypted copy
 * first. It then checks the URL and key fields, downloads the ciphertext with a blocking GET and
 * opens it with E2eeMedia.openBytes. It writes the result through a temporary file and records it
 * in LocalReceivedMediaCache. Progress goes to the optional onPhase callback, and every failure
 * comes back as a Result.Err rather than a thrown exception.
 */
package com.qualeno.messenger.crypto

import com.qualeno.messenger.data.LocalReceivedMediaCache
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads ciphertext from [remoteUrl], opens with envelope keys, caches locally.
 */
object E2eeMediaDownloader {
    /**
     * fetchAndDecrypt reports DOWNLOADING, then DECRYPTING, then IDLE, but IDLE only after a
     * successful write; failures return without a final phase.
     */
    enum class Phase {
        IDLE,
        DOWNLOADING,
        DECRYPTING,
    }

    enum class FailReason {
        MISSING_KEYS,
        NO_URL,
        DOWNLOAD,
        BAD_CIPHER,
        EMPTY,
        WAITING_MANUAL,
        UNKNOWN,
    }

    sealed class Result {
        data class Ok(val localFile: File, val localUri: String) : Result()
        data class Err(val reason: FailReason, val message: String) : Result()
    }

    fun userMessage(reason: FailReason): String = MediaDecryptHonesty.hintForFailReason(reason)

    fun phaseLabel(phase: Phase): String =
        when (phase) {
            Phase.IDLE -> "Encrypted media"
            Phase.DOWNLOADING -> MediaDecryptHonesty.busyDownloadHint()
            Phase.DECRYPTING -> MediaDecryptHonesty.busyDecryptHint()
        }

    /**
     * Null is accepted so callers without a recorded failure get the generic "Retry".
     */
    fun retryLabel(reason: FailReason?): String =
        when (reason) {
            FailReason.MISSING_KEYS -> "Try again"
            FailReason.BAD_CIPHER -> "Retry decrypt"
            FailReason.NO_URL -> "Retry"
            FailReason.DOWNLOAD, FailReason.EMPTY, FailReason.UNKNOWN, null -> "Retry"
            FailReason.WAITING_MANUAL -> "Download & decrypt"
        }

    fun idleCtaLabel(): String = "Download & decrypt"

    fun honestyFootnote(): String = MediaDecryptHonesty.clientDecryptFootnote()

    /**
     * Blocking network and file I/O run on the calling thread. Check order matters: a cached file
     * wins even when the URL or keys are missing.
     */
    fun fetchAndDecrypt(
        remoteUrl: String?,
        envelope: E2eeMedia.MediaEnvelope,
        cacheDir: File,
        messageUuid: String,
        onPhase: ((Phase) -> Unit)? = null,
    ): Result {
        val ext = extensionFor(envelope)
        // The name comes from the message uuid and the envelope type, for example uuid "abc" with
        // innerType "image" gives "e2ee_abc.jpg".
        val target = File(cacheDir, "e2ee_${messageUuid}${ext}")
        // A zero-length file counts as a miss, so it is downloaded again.
        if (target.exists() && target.length() > 0L) {
            rememberReceived(cacheDir, messageUuid, target)
            return Result.Ok(target, target.toURI().toString())
        }
        val cdnUrl = remoteUrl?.trim().orEmpty()
        if (cdnUrl.isBlank()) {
            return Result.Err(FailReason.NO_URL, userMessage(FailReason.NO_URL))
        }
        if (envelope.mediaKeyBase64.isBlank() || envelope.mediaNonceBase64.isBlank()) {
            return Result.Err(FailReason.MISSING_KEYS, userMessage(FailReason.MISSING_KEYS))
        }
        var openConn: HttpURLConnection? = null
        return try {
            onPhase?.invoke(Phase.DOWNLOADING)
            // The connection is kept in openConn so the finally block can disconnect it whichever
            // step throws.
            val conn = (URL(cdnUrl).openConnection() as HttpURLConnection).also { openConn = it }
            conn.connectTimeout = 20_000
            conn.readTimeout = 60_000
            conn.instanceFollowRedirects = true
            conn.requestMethod = "GET"
            val code = conn.responseCode
            // A non-2xx code after redirects becomes DOWNLOAD with the code appended, e.g. 404
            // gives "<hint> (HTTP 404)".
            if (code !in 200..299) {
                return Result.Err(
                    FailReason.DOWNLOAD,
                    "${userMessage(FailReason.DOWNLOAD)} (HTTP $code)",
                )
            }
            // The whole body is read into memory before decrypting.
            val ciphertext = conn.inputStream.use { it.readBytes() }
            if (ciphertext.isEmpty()) {
                return Result.Err(FailReason.EMPTY, userMessage(FailReason.EMPTY))
            }
            onPhase?.invoke(Phase.DECRYPTING)
            val plain =
                runCatching {
                    E2eeMedia.openBytes(
                        ciphertext,
                        envelope.mediaKeyBase64,
                        envelope.mediaNonceBase64,
                    )
                }.getOrElse {
                    return Result.Err(FailReason.BAD_CIPHER, userMessage(FailReason.BAD_CIPHER))
                }
            if (plain.isEmpty()) {
                return Result.Err(FailReason.EMPTY, userMessage(FailReason.EMPTY))
            }
            cacheDir.mkdirs()
            // The bytes go to a ".part" file first, so the target only appears once complete; the
            // cache check above trusts any non-empty target.
            val tmp = File(cacheDir, target.name + ".part")
            tmp.writeBytes(plain)
            if (!tmp.renameTo(target)) {
                tmp.delete()
                // Thrown inside the try, so it ends as UNKNOWN with this text appended.
                throw IOException("could not move decrypted file into place")
            }
            rememberReceived(cacheDir, messageUuid, target)
            onPhase?.invoke(Phase.IDLE)
            Result.Ok(target, target.toURI().toString())
        } catch (t: Throwable) {
            // A message such as "timeout" gives "<hint>: timeout"; a null message leaves the hint
            // alone.
            Result.Err(
                FailReason.UNKNOWN,
                "${userMessage(FailReason.UNKNOWN)}${t.message?.let { ": $it" } ?: ""}",
            )
        } finally {
            openConn?.disconnect()
        }
    }

    /**
     * Uuids starting with "vo_" are not recorded, and cache errors are swallowed so bookkeeping
     * cannot fail a finished download.
     */
    private fun rememberReceived(cacheDir: File, messageUuid: String, file: File) {
        if (messageUuid.startsWith("vo_")) return
        runCatching {
            LocalReceivedMediaCache.fromAppCacheDir(cacheDir)?.remember(messageUuid, file)
        }
    }

    private fun extensionFor(envelope: E2eeMedia.MediaEnvelope): String =
        when (envelope.innerType) {
            "image" -> ".jpg"
            "video" -> ".mp4"
            "voice" -> ".m4a"
            "video_note" -> ".mp4"
            "document" -> fileExt(envelope.fileName, ".bin")
            else -> fileExt(envelope.fileName, ".bin")
        }

    /**
     * Returns the suffix from the last dot, including it: "report.pdf" gives ".pdf". Null,
     * "name.", ".hidden" or a suffix containing a separator or NUL character gives the fallback,
     * so the suffix cannot add path parts to the target name.
     */
    private fun fileExt(name: String?, fallback: String): String {
        val n = name.orEmpty()
        val dot = n.lastIndexOf('.')
        if (dot <= 0 || dot >= n.length - 1) return fallback
        val ext = n.substring(dot)
        return if (ext.contains('/') || ext.contains('\\') || ext.contains('\u0000')) fallback else ext
    }

    /**
     * NO_URL is the only reason that returns false.
     */
    fun canRetry(reason: FailReason): Boolean =
        when (reason) {
            FailReason.MISSING_KEYS,
            FailReason.BAD_CIPHER,
            FailReason.DOWNLOAD,
            FailReason.EMPTY,
            FailReason.UNKNOWN,
            -> true
            FailReason.NO_URL -> false
            FailReason.WAITING_MANUAL -> true
        }
}
