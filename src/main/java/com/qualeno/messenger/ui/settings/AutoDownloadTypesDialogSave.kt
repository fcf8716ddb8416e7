/*
 * Callback that encodes the current auto-download type selection with
 * MediaAutoDownload.encodeTypes and hands the resulting string to onSave.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaAutoDownload

internal class AutoDownloadTypesDialogSave(
    private val onSave: (String) -> Unit,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        onSave(MediaAutoDownload.encodeTypes(autoDownloadTypesSelected(selected)))
    }
}
