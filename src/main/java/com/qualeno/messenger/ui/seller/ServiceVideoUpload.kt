/*
 * Copies a picked video into the cache on the IO dispatcher and uploads it to the gallery through
 * the repository. It then writes the new gallery list and honesty text into the given states and
 * shows a snackbar. The uploading flag is raised first and cleared in finally, so it ends false on
 * the early return, on failure and on cancellation.
 */
package com.qualeno.messenger.ui.seller

import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadServiceVideo(
    context: Context,
    uri: Uri,
    commerce: CommerceRepository,
    snackbar: SnackbarHostState,
    uploading: MutableState<Boolean>,
    error: MutableState<String?>,
    gallery: MutableState<List<String>>,
    honesty: MutableState<String>,
) {
    setUploading(uploading, true)
    try {
    // Clears the message from an earlier attempt so a stale error does not stay visible during
    // this upload.
    setUploadError(error, null)
    // A null copy means the video could not be read. The flag is cleared here as well as in the
    // finally block at the end.
    val cached = withContext(Dispatchers.IO) { copyVideoToCache(context, uri) }
        ?: run {
            setUploadError(error, "Could not read video")
            setUploading(uploading, false)
            return
        }
    // runCatching also catches CancellationException, so onFailure rethrows it to let coroutine
    // cancellation go through; only other failures become error text.
    runCatching { withContext(Dispatchers.IO) { uploadVideoToGallery(commerce, cached) } }
        .onSuccess { response ->
            val nextGallery = response.gallery ?: emptyList()
            // Without a gallery from the server, put the uploaded URL in front of the current one.
            val merged = (if (nextGallery.isNotEmpty()) nextGallery
            else listOfNotNull(response.url) + currentGallery(gallery)).distinct()
            // For example, with no server gallery, url "b" and current ["a","b"], the result is
            // ["b","a"] after distinct; a non-empty server gallery replaces the current list
            // outright.
            setGallery(gallery, merged)
            // A null honesty from the server keeps the current value.
            setHonesty(honesty, response.honesty ?: currentHonesty(honesty))
            // showSnackbar suspends until the snackbar is dismissed or times out, so the finally
            // reset of the flag waits for it.
            snackbar.showSnackbar(response.message ?: "Video added to gallery")
        }
        .onFailure { e ->
            if (e is CancellationException) throw e
            // Uses ApiError's message first, then the exception's own message, then a fixed
            // fallback.
            setUploadError(error, ApiError.message(e) ?: e.message ?: "Video upload soft-fail")
        }
    } finally {
        setUploading(uploading, false)
    }
}

/**
 * These helpers wrap each state read and write; the writes run in the caller's context, after
 * withContext(IO) has returned.
 */
private fun setUploading(uploading: MutableState<Boolean>, value: Boolean) { uploading.value = value }

private fun setUploadError(error: MutableState<String?>, value: String?) { error.value = value }

private fun currentGallery(gallery: MutableState<List<String>>): List<String> = gallery.value

private fun setGallery(gallery: MutableState<List<String>>, value: List<String>) { gallery.value = value }

private fun currentHonesty(honesty: MutableState<String>): String = honesty.value

private fun setHonesty(honesty: MutableState<String>, value: String) { honesty.value = value }
