/*
 * Downloads the newest voice or audio messages in the background so that each ends up as a local
 * file in the received-media cache. The work runs in one IO coroutine and is skipped entirely when
 * auto-download for audio is not allowed. Each message is tried in order: an existing received
 * entry counts as a hit, then a file from the sent cache is registered under the uuid, and
 * otherwise an http(s) media URL is downloaded and registered.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.net.Uri
import android.util.Log

import com.qualeno.messenger.data.api.MessageDto

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Fire-and-forget prefetch for voice/audio media referenced by the latest messages.
 * Reuses files from [LocalSentMediaCache] where possible and stores everything in
 * [LocalReceivedMediaCache], so voice notes are usually already on disk when played.
 */
object VoiceMediaPrefetcher {
    private const val TAG = "VoicePrefetch"

    /** Cap on how many of the latest voice messages are prefetched. */
    const val DEFAULT_N: Int = 8

    fun prefetchLastVoices(
        scope: CoroutineScope,
        context: Context,
        messages: List<MessageDto>,
        n: Int = DEFAULT_N,
    ): Job {
        val app = context.applicationContext
        // The Job is returned at once, so the caller can cancel the remaining downloads.
        return scope.launch(Dispatchers.IO) {
            // takeLast runs after filtering, so n counts qualifying messages: with 20 voice notes
            // and n = 8, only the last 8 in list order are kept.
            val voices = messages
                .asSequence()
                .filter { it.type == "voice" || it.type == "audio" }
                .filter { !it.uuid.isNullOrBlank() }
                .toList()
                .takeLast(n)
            if (voices.isEmpty()) return@launch

            val settings = SettingsPrefs(app)
            if (!MediaAutoDownload.allows(app, settings, AutoDownloadKind.Audio)) {
                Log.d(TAG, "voice prefetch skipped — auto-download off for audio")
                return@launch
            }

            val receivedCache = LocalReceivedMediaCache(app)
            val sentCache = LocalSentMediaCache(app)

            for (msg in voices) {
                // Cancellation is only checked between messages, so a download already in progress
                // finishes first.
                if (!isActive) break
                val uuidKey = msg.uuid?.trim().orEmpty()
                if (uuidKey.isBlank()) continue

                if (receivedCache.localFileFor(uuidKey) != null) {
                    SpeedMetrics.mediaCacheHit(app)
                    continue
                }

                // Lookup tries the uuid first, then the client message id.
                val hasMine = sentCache.localUriFor(uuidKey) != null || sentCache.localUriFor(msg.clientMsgId) != null
                if (hasMine) {
                    val mine = sentCache.localUriFor(uuidKey) ?: sentCache.localUriFor(msg.clientMsgId)
                    // Only file: URIs or absolute paths to non-empty files get registered. Other
                    // URIs still count as a hit but store nothing.
                    mine?.let { filePathFromUri(it) }?.let { runCatching { receivedCache.remember(uuidKey, File(it)) } }
                    SpeedMetrics.mediaCacheHit(app)
                    continue
                }

                val url = MediaUrlHelper.absolute(msg.mediaUrl) ?: continue
                val isHttp = url.startsWith("http", ignoreCase = true)
                if (!isHttp) continue

                val name = url.substringBefore('?').substringAfterLast('/')
                    .takeIf { it.contains('.') && it.length in 3..120 }
                    ?: "voice.m4a"

                val file = runCatching {
                    // Generic binary names are replaced with a playable default.
                    val fileName = if (name.endsWith(".bin", ignoreCase = true)) "voice.m4a" else name
                    MediaGallerySaver.cacheForPlayback(app, url, fileName, SavedMediaKind.Document)
                }.getOrNull()
                // A miss is recorded only when the download produced a non-empty file. Failed
                // downloads record nothing.
                if (file != null && file.exists() && file.length() > 0L) {
                    SpeedMetrics.mediaCacheMiss(app)
                    runCatching { receivedCache.remember(uuidKey, file) }
                    Log.d(TAG, "prefetched voice uuid=$uuidKey")
                }
            }
        }
    }

    /**
     * Returns a path only for an existing, non-empty file, given as a file: URI or an absolute
     * path.
     */
    private fun filePathFromUri(uri: String): String? =
        if (uri.startsWith("file:", ignoreCase = true)) {
            Uri.parse(uri).path?.takeIf { File(it).exists() && File(it).length() > 0L }
        } else if (uri.startsWith("/") && File(uri).isFile && File(uri).length() > 0L) {
            uri
        } else {
            null
        }
}
