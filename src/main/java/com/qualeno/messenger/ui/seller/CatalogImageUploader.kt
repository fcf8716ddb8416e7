/*
 * Uploads picked catalog images and merges the results into Compose state that the seller screen
 * reads. upload() sets the uploading flag and copies the current paths and previews into working
 * lists. It then copies each accepted Uri into cache, uploads it through CommerceRepository, and
 * appends the returned path and the cached file together so the two lists stay index-aligned.
 */
package com.qualeno.messenger.ui.seller

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.UriFileHelper
import com.qualeno.messenger.data.api.ApiError
import java.io.File

internal class CatalogImageUploader(private val uris: List<android.net.Uri>, private val uploadingDelegate: androidx.compose.runtime.MutableState<Boolean>, private val imagePathsDelegate: androidx.compose.runtime.MutableState<List<String>>, private val localPreviewsDelegate: androidx.compose.runtime.MutableState<List<File>>, private val context: android.content.Context, private val commerce: CommerceRepository, private val errorDelegate: androidx.compose.runtime.MutableState<String?>) {
    suspend fun upload() {
        setUploading(uploadingDelegate, true)
        val newPaths = getImagePaths(imagePathsDelegate).toMutableList()
        val newLocal = getLocalPreviews(localPreviewsDelegate).toMutableList()
        // Only as many picked images as still fit into the five slots
        uris.take(5 - newPaths.size).forEach { uri ->
            val copy = UriFileHelper.copyToCache(context, uri, "catalog") ?: return@forEach
            // A Uri that cannot be copied is skipped with no error. For example, with 3 paths
            // already held and 4 Uris picked, only the first 2 are tried.
            try {
                newPaths.add(commerce.uploadCatalogImage(copy))
                newLocal.add(copy)
            } catch (e: Throwable) {
                // A failed upload drops only that image, and the loop goes on. Each later failure
                // overwrites the shown message.
                setError(errorDelegate, ApiError.message(e))
            }
        }
        // The lists are published only here, after every accepted Uri has been tried, and the flag
        // is cleared last.
        setImagePaths(imagePathsDelegate, newPaths)
        setLocalPreviews(localPreviewsDelegate, newLocal)
        setUploading(uploadingDelegate, false)
    }
}

private fun <T> getImagePaths(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> getLocalPreviews(state: androidx.compose.runtime.MutableState<T>): T = state.value

private fun <T> setError(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

private fun <T> setImagePaths(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

private fun <T> setLocalPreviews(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}

private fun <T> setUploading(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
