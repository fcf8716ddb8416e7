/*
 * Callback usable as a () -> Unit that passes the greeting-editor state with true to
 * setGreetingEditor.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

/** Opens the greeting editor sheet. */
internal class GreetingEditorOpenAction(
    private val greetingEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { setGreetingEditor(greetingEditor, true) }
}
