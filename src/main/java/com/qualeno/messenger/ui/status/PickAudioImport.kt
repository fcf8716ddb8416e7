/*
 * Copies a picked audio URI into cache off the main thread. It then stores either the resulting
 * file and its label or an import error in the shared Compose state. In both cases it ends by
 * clearing the importing flag and the busy label.
 */
package com.qualeno.messenger.ui.status

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun PickAudioImport(uri: Uri, context: Context, errorState: MutableState<String?>, softWarnState: MutableState<String?>, lastFailKindState: MutableState<String?>, audioFileState: MutableState<File?>, audioLabelState: MutableState<String?>, importingState: MutableState<Boolean>, busyLabelState: MutableState<String?>) {
    delay(40)
    // The copy runs on the IO dispatcher, and control comes back to the caller's context before
    // any state is written.
    val f = withContext(Dispatchers.IO) { PickAudioCopyTask(context, uri).invoke() }
    // A null file means the copy failed. The error is set, the soft warning is cleared, the
    // failure kind is tagged audio, and any earlier file and label are dropped.
    if (f == null) {
        setError(errorState, "Could not import audio. Try another file.")
        setSoftWarn(softWarnState, null)
        setLastFailKind(lastFailKindState, "audio")
        setAudioFile(audioFileState, null)
        setAudioLabel(audioLabelState, null)
    } else {
        setAudioFile(audioFileState, f)
        setAudioLabel(audioLabelState, f.name ?: uri.lastPathSegment)
    }
    // Reached after both the success branch and the failure branch, so the in-progress state is
    // reset once the copy returns.
    setImporting(importingState, false)
    setBusyLabel(busyLabelState, null)

}

private fun setSoftWarn(softWarnState: MutableState<String?>, value: String?) { softWarnState.value = value }

private fun setLastFailKind(lastFailKindState: MutableState<String?>, value: String?) { lastFailKindState.value = value }

private fun setAudioFile(audioFileState: MutableState<File?>, value: File?) { audioFileState.value = value }

private fun setAudioLabel(audioLabelState: MutableState<String?>, value: String?) { audioLabelState.value = value }

private fun setImporting(importingState: MutableState<Boolean>, value: Boolean) { importingState.value = value }

private fun setBusyLabel(busyLabelState: MutableState<String?>, value: String?) { busyLabelState.value = value }

private fun setError(errorState: MutableState<String?>, value: String?) { errorState.value = value }
