/*
 * Callable action that removes the chosen cover by writing null into both the cover Uri state and
 * the cover File state.
 */
package com.qualeno.messenger.ui.status

import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File

internal class ClearCoverAction(
    private val coverUri: MutableState<Uri?>,
    private val coverFile: MutableState<File?>,
) : () -> Unit {
    override fun invoke() {
        // Clearing the Uri switches CoverButtonLabel back to its add wording.
        writeCoverUri(coverUri, null)
        writeCoverFile(coverFile, null)
    }
}

private fun writeCoverUri(coverUri: MutableState<Uri?>, value: Uri?) { coverUri.value = value }

private fun writeCoverFile(coverFile: MutableState<File?>, value: File?) { coverFile.value = value }
