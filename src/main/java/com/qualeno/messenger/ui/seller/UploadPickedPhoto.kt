/*
 * Copies a picked photo to a cache file on the IO dispatcher, uploads it, and then writes the
 * result into shared Compose states; uploading is cleared on every exit path.
 */
package com.qualeno.messenger.ui.seller

import android.content.Context
import android.net.Uri

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CommerceRepository
import com.qualeno.messenger.data.api.ApiError

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun uploadPickedPhoto(uploading: MutableState<Boolean>, error: MutableState<String?>, context: Context, uri: Uri, commerce: CommerceRepository, snackbar: androidx.compose.material3.SnackbarHostState, gallery: MutableState<List<String>>, honesty: MutableState<String?>) {
    uploading.value = true
    error.value = null
    val file = withContext(Dispatchers.IO) { copyPhotoToCache(context, uri) }
    if (file == null) {
        error.value = "Could not read photo"
        uploading.value = false
        return
    }
    // runCatching routes any upload exception to onFailure, so the uploading flag below is still
    // reset.
    runCatching { withContext(Dispatchers.IO) { uploadPhotoToGallery(commerce, file) } }
        .onSuccess { res ->
            val g = res.gallery
            // Without a gallery from the server, put the new photo in front of the current list
            gallery.value = if (g.isNullOrEmpty()) {
                // For example, a current list [a, b] and url c give [c, a, b]; distinct drops
                // repeats, and a null url leaves the list as it was.
                listOfNotNull(res.url) + gallery.value
            } else {
                g
            }.distinct()
            // Keeps the previous honesty value when the response carries none.
            honesty.value = res.honesty ?: honesty.value
            snackbar.showSnackbar(res.message ?: "Photo added to gallery")
        }
        .onFailure { e -> error.value = ApiError.message(e) ?: e.message ?: "Photo upload soft-fail" }
    uploading.value = false
}
