/*
 * Grabs a single video frame as a Bitmap from a content or file URI, an absolute path or a remote
 * URL, and returns null on any failure.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

object VideoThumbHelper {
    fun frameAt(
        context: Context,
        uriOrUrl: String,
        timeUs: Long = 0L,
    ): Bitmap? {
        if (uriOrUrl.isBlank()) return null
        val r = MediaMetadataRetriever()
        return try {
            when {
                // The URI schemes go through the context, bare paths open directly, and anything
                // else is treated as a network URL with no headers.
                uriOrUrl.startsWith("content:", ignoreCase = true) ||
                    uriOrUrl.startsWith("file:", ignoreCase = true) ->
                    r.setDataSource(context, Uri.parse(uriOrUrl))

                uriOrUrl.startsWith("/") ->
                    r.setDataSource(uriOrUrl)

                else -> r.setDataSource(uriOrUrl, HashMap())
            }
            // timeUs is in microseconds, so 2000000 asks for the sync frame nearest two seconds.
            r.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (_: Throwable) {
            null
        } finally {
            // Errors from release are swallowed, so they cannot replace the result.
            runCatching { r.release() }
        }
    }

    fun frameAtUri(
        context: Context,
        uri: Uri,
    ): Bitmap? = frameAt(context, uri.toString())
}
