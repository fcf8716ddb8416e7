/*
 * Starts a background IO coroutine that fills the received-media cache from the most recent image
 * messages. Candidates are image or photo messages with a uuid, trimmed to the last n, and nothing
 * runs unless photo auto-download is allowed. Each uuid is resolved in turn: an existing
 * received-cache file, then a locally sent copy whose file is remembered under the uuid, then a
 * download from an http URL. The returned Job lets callers cancel between messages.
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
 * Prefetches the last N image messages into the received-media cache.
 */
object ImageMediaPrefetcher {

    private const val TAG = "ImagePrefetch"
    const val DEFAULT_N = 8

    fun prefetchLastImages(
        scope: CoroutineScope,
        context: Context,
        messages: List<MessageDto>,
        n: Int = DEFAULT_N,
    ): Job {
        val app = context.applicationContext
        return scope.launch(Dispatchers.IO) {
            // takeLast keeps the final n matches, so 12 images with n = 8 keep the last 8; a
            // negative n makes takeLast throw.
            val images = messages
                .filter { it.type == "image" || it.type == "photo" }
                .filter { !it.uuid.isNullOrBlank() }
                .takeLast(n)
            if (images.isEmpty()) return@launch
            val prefs = SettingsPrefs(app)
            if (!MediaAutoDownload.allows(app, prefs, AutoDownloadKind.Photo)) {
                Log.d(TAG, "image prefetch skipped — auto-download off for photos")
                return@launch
            }
            val receivedCache = LocalReceivedMediaCache(app)
            val sentCache = LocalSentMediaCache(app)
            for (m in images) {
                // Cancellation is checked once per message, so a download already in progress
                // finishes before the loop stops.
                if (!isActive) return@launch
                val uuid = m.uuid?.trim().orEmpty()
                if (uuid.isBlank()) continue
                if (receivedCache.localFileFor(uuid) != null) {
                    SpeedMetrics.mediaCacheHit(app)
                    continue
                }
                // If the uuid finds no sent copy, the client message id is tried next. A sent copy
                // counts as a cache hit even when its path can't be resolved and nothing gets
                // remembered.
                val localFromSent = sentCache.localUriFor(uuid) ?: sentCache.localUriFor(m.clientMsgId)
                if (localFromSent != null) {
                    val path = filePathFromUri(localFromSent)
                    if (path != null) {
                        runCatching { receivedCache.remember(uuid, File(path)) }
                    }
                    SpeedMetrics.mediaCacheHit(app)
                    continue
                }
                val abs = MediaUrlHelper.absolute(m.mediaUrl) ?: continue
                if (!abs.startsWith("http", ignoreCase = true)) continue
                // The last path segment without its query becomes the file name if it has a dot
                // and is 3 to 120 characters long, so ".../a/pic.png?x=1" gives "pic.png";
                // otherwise "photo.jpg" is used.
                val name = abs.substringBefore('?').substringAfterLast('/').takeIf {
                    it.contains('.') && it.length in 3..120
                } ?: "photo.jpg"
                val file = runCatching {
                    MediaGallerySaver.cacheForPlayback(
                        app,
                        abs,
                        name,
                        SavedMediaKind.Image,
                        connectTimeoutMs = 8000,
                        readTimeoutMs = 12000,
                    )
                }.getOrNull()
                // Download errors become null, and files of 64 bytes or less count as failures, so
                // neither is counted nor remembered.
                if (file != null && file.exists() && file.length() > 64L) {
                    SpeedMetrics.mediaCacheMiss(app)
                    runCatching { receivedCache.remember(uuid, file) }
                    Log.d(TAG, "prefetched image uuid=$uuid")
                }
            }
        }
    }

    /**
     * Only a file: URI or an absolute path to an existing non-empty file gives a path; any other
     * URI gives null.
     */
    private fun filePathFromUri(uri: String): String? {
        return when {
            uri.startsWith("file:", ignoreCase = true) -> {
                Uri.parse(uri).path?.takeIf { File(it).exists() && File(it).length() > 0 }
            }
            uri.startsWith("/") && File(uri).isFile && File(uri).length() > 0 -> uri
            else -> null
        }
    }
}
