/*
 * Imports gallery picks for the sticker screen. It copies them to cache off the main thread,
 * publishes the file list, then sets the animated flag and hint. An empty result is reported as an
 * import error, and the busy indicator is cleared last.
 */
package com.qualeno.messenger.ui.stickers

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Copies picked images and detects whether they are animated. */
internal suspend fun pickMulti(
    uris: List<Uri>,
    context: Context,
    multiFiles: MutableState<List<File>>,
    markAnimated: MutableState<Boolean>,
    autoAnimatedHint: MutableState<String?>,
    error: MutableState<String?>,
    lastFailKind: MutableState<String?>,
    busy: MutableState<Boolean>,
    busyLabel: MutableState<String?>,
) {
    // URIs that fail to copy are dropped, so files may be shorter than uris.
    val files = withContext(Dispatchers.IO) { copyPickedFiles(uris, context) }
    setMultiFiles(multiFiles, files)
    val animated = detectAnimated(context, files, uris)
    setMarkAnimated(markAnimated, animated)
    setAutoAnimatedHint(
        autoAnimatedHint,
        when {
            // detectAnimated also sees the URIs, so it may report animation when no copied file
            // matches; the count then reads 1, not 0.
            animated -> "${files.count { looksAnimatedStickerFile(it) }.coerceAtLeast(1)} animated file(s) detected."
            files.isNotEmpty() -> null
            else -> "Could not read selected images."
        },
    )
    if (files.isEmpty()) {
        setError(error, "Could not import images. Try again.")
        setLastFailKind(lastFailKind, "import")
    }
    // Busy and its label are reset on both the empty and non-empty paths.
    setBusy(busy, false)
    setBusyLabel(busyLabel, null)
}
