package com.qualeno.messenger.ui.stickers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPickedImage(
    context: Context,
    uri: Uri,
    sourceBitmap: MutableState<Bitmap?>,
    cropOffsetX: MutableFloatState,
    cropOffsetY: MutableFloatState,
    markAnimated: MutableState<Boolean>,
    autoAnimatedHint: MutableState<String?>
) {
    val decoded = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(uri)?.use { stream -> BitmapFactory.decodeStream(stream) }
    }
    // Null when the stream can't be opened or decoded, which clears any previous bitmap.
    sourceBitmap.value = decoded
    // Offsets from the previous image don't apply to the new one.
    cropOffsetX.floatValue = 0f
    cropOffsetY.floatValue = 0f

    // Detect GIF inputs from the MIME type or the file name and set the animated defaults.
    val mime = context.contentResolver.getType(uri)?.lowercase(Locale.ROOT).orEmpty()
    // A last path segment ending in ".gif" counts, so a matching name marks the image
    // animated even without a GIF MIME type.
    val looksGif = mime == "image/gif" || (uri.lastPathSegment.orEmpty().lowercase(Locale.ROOT).endsWith(".gif"))
    markAnimated.value = looksGif
    if (looksGif) {
        autoAnimatedHint.value = "GIF detected \u2014 animated playback enabled."
    } else {
        // Clears a hint left by an earlier GIF pick.
        autoAnimatedHint.value = null
    }
}
