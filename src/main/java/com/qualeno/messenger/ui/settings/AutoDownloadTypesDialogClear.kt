/*
 * Callback that empties the auto-download type selection by storing an empty set in it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class AutoDownloadTypesDialogClear(
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        setAutoDownloadTypesSelected(selected, emptySet())
    }
}
