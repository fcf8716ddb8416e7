/*
 * A per-option callback that writes its option into the shared choice state when selected.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class UploadQualityDialogOptionAction(
    private val option: String,
    private val choice: MutableState<String>,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        // On deselection the stored choice stays unchanged.
        if (selected) {
            choice.value = option
        }
    }
}
