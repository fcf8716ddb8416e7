/*
 * Requests thumbnails in the background for the leading inbox conversations. prefetchTopChats
 * takes the first n conversations on an IO coroutine and checks photo auto-download once. Each row
 * gets its avatar at 128 px, and an image or sticker last message gets its media at 96 px when
 * allowed. One ImageLoader per call serves every request.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.util.Log
import coil.ImageLoader
import coil.request.ImageRequest
import com.qualeno.messenger.data.api.ConversationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Prefetches avatar and photo thumbnails for the first N inbox rows.
 */
object IdleInboxPrefetcher {

    private const val TAG = "IdleInboxPrefetch"

    const val DEFAULT_N = 12

    fun prefetchTopChats(
        scope: CoroutineScope,
        context: Context,
        conversations: List<ConversationDto>,
        n: Int = DEFAULT_N,
    ): Job {
        // Only the application context reaches the background job, so a caller's Activity isn't
        // held.
        val app = context.applicationContext
        return scope.launch(Dispatchers.IO) {
            val top = conversations.take(n)
            // An empty list or n of 0 ends here, before settings are read or a loader built.
            if (top.isEmpty()) return@launch

            val autoDl = SettingsPrefs(app)
            val allowPhotos = MediaAutoDownload.allows(app, autoDl, AutoDownloadKind.Photo)

            val loader = ImageLoader(app)
            for (cv in top) {
                // Cancelling the returned Job stops before the next row.
                if (!isActive) return@launch
                // Avatar thumbnail (always, small)
                prefetchUrl(loader, app, MediaUrlHelper.absolute(
                    cv.peer?.avatarUrl ?: cv.participants?.firstOrNull()?.user?.avatarUrl,
                ), sizePx = 128)

                // Rows without a last message still got their avatar above.
                val last = cv.lastMessage ?: continue
                if (allowPhotos && (last.type == "image" || last.type == "sticker")) {
                    prefetchUrl(loader, app, MediaUrlHelper.absolute(last.mediaUrl), sizePx = 96)
                }
            }
            Log.d(TAG, "prefetched thumbs for ${top.size} chats allowPhotos=$allowPhotos")
        }
    }

    private suspend fun prefetchUrl(
        loader: ImageLoader,
        context: Context,
        url: String?,
        sizePx: Int = 0,
    ) {
        val u = url?.trim().orEmpty()
        // Null, blank or non-http values are dropped; the prefix also admits https.
        if (!u.startsWith("http", ignoreCase = true)) return
        // Errors are swallowed so one bad URL doesn't end the loop.
        runCatching {
            val req = ImageRequest.Builder(context)
                .data(u)
                .apply { if (sizePx > 0) size(sizePx) }
                .build()
            loader.execute(req)
        }
    }

}
