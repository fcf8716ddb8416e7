/*
 * Copies a picked cover image on the IO dispatcher, then writes the result into the dialog's
 * Compose state, clearing the preview and setting an error when the copy fails.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Imports the picked cover image off the main thread and updates the dialog state with the result.
internal suspend fun importCover(
    context: Context,
    uri: Uri,
    coverFile: androidx.compose.runtime.MutableState<File?>,
    coverUri: androidx.compose.runtime.MutableState<Uri?>,
    error: androidx.compose.runtime.MutableState<String?>,
    softWarn: androidx.compose.runtime.MutableState<String?>,
    lastFailKind: androidx.compose.runtime.MutableState<String?>,
    importing: androidx.compose.runtime.MutableState<Boolean>,
    busyLabel: androidx.compose.runtime.MutableState<String?>,
) {
    kotlinx.coroutines.delay(40)
    // A null result from the copy task is treated as a failed import below.
    val file = withContext(Dispatchers.IO) { PickCoverCopyTask(context, uri).invoke() }
    // Assigned even when null, so a failed import also drops any earlier cover file.
    coverFile.value = file
    if (file == null) {
        coverUri.value = null
        error.value = "Could not import cover image. Try again."
        softWarn.value = null
        lastFailKind.value = "cover"
    }
    // Runs on both outcomes, so the busy state ends whether or not a file came back.
    importing.value = false
    busyLabel.value = null
}
