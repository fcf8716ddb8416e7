/*
 * A confirm callback that hands the dialog's shared choice state to onSelect.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class UploadQualityDialogChoiceAction(
    private val onSelect: (String) -> Unit,
    private val choice: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The value is read at call time, not at construction.
        onSelect(choice.value)
    }
}
