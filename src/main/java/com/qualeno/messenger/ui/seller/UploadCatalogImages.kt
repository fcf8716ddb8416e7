/*
 * Uploads picked images for a seller catalog one at a time, adding each returned server path and
 * its cached file to Compose state, with a busy flag set around the whole loop.
 */
package com.qualeno.messenger.ui.seller

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.api.ApiError
import java.io.File
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.uploadCatalogImages(
    uris: List<Uri>,
    uploading: MutableState<Boolean>,
    imagePaths: MutableState<List<String>>,
    localPreviews: MutableState<List<File>>,
    context: Context,
    commerce: CommerceRepository,
    error: MutableState<String>,
) {
    uploading.value = true
    // Works on copies so each state is written once at the end; with 3 paths stored and 4 URIs
    // picked, only the first 2 URIs are taken.
    val paths = imagePaths.value.toMutableList()
    val previews = localPreviews.value.toMutableList()
    // Only fill up the remaining slots of the five allowed images
    uris.take(5 - paths.size).forEach { uri ->
        val file = UriFileHelper.copyToCache(context, uri, "catalog") ?: return@forEach
        val result = runCatching { commerce.uploadCatalogImage(file) }
        result.onSuccess { path ->
            paths += path
            previews += file
        }
        // Each failure overwrites the error, so only the last message stays.
        result.exceptionOrNull()?.let { error.value = ApiError.message(it) }
    }
    imagePaths.value = paths
    localPreviews.value = previews
    uploading.value = false
}
