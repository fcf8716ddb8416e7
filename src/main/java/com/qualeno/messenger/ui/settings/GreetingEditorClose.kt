/*
 * Sets the greetingEditor flag to false, as a no-argument callback that closes the editor.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

class GreetingEditorClose(
    private val greetingEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        greetingEditor.value = false
    }
}
