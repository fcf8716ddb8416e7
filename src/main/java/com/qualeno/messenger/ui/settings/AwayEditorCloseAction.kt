/*
 * Closes the away editor by setting its shared visibility flag to false.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class AwayEditorCloseAction(
    private val awayEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        awayEditor.value = false
    }
}
