/*
 * Callback for one auto-download media type: checking adds the type to the selection, unchecking
 * removes it.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class AutoDownloadTypeToggle(
    private val type: String,
    private val selected: MutableState<Set<String>>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        val st = selected
        setAutoDownloadTypesSelected(
            st,
            if (checked) {
                autoDownloadTypesSelected(st) + type
            } else {
                // Removing a type that is not in the set leaves the set unchanged, so repeated
                // unchecks are harmless.
                autoDownloadTypesSelected(st) - type
            },
        )
    }
}
