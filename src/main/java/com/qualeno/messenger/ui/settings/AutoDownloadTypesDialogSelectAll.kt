/*
 * Callback that sets the auto-download selection to every entry of MediaAutoDownload.TYPE_OPTIONS,
 * turned into a set so duplicate entries collapse.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.MediaAutoDownload

internal class AutoDownloadTypesDialogSelectAll(
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        setAutoDownloadTypesSelected(selected, MediaAutoDownload.TYPE_OPTIONS.toSet())
    }
}
