/*
 * Callback usable as a () -> Unit that passes the held away-editor state with true to
 * setAwayEditor.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the away-message editor sheet. */
internal class AwayEditorOpenAction(
    private val awayEditor: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Always passes true, so invoking this never closes the editor.
     */
    override fun invoke() { setAwayEditor(awayEditor, true) }
}
