/*
 * Text-change handler that stores the edited text in the draft state, then hands the error and
 * soft-warning states to dismissHonesty.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class DraftChanged(
    private val draft: MutableState<String>,
    private val error: MutableState<String?>,
    private val softWarn: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Caps the draft at 700 characters.
        setDraftText(draft, text.take(700))
        // Runs on every keystroke, including ones cut off by the 700 cap, so each edit attempt
        // reaches dismissHonesty.
        dismissHonesty(error, softWarn)
    }
}

private fun setDraftText(draft: MutableState<String>, value: String) { draft.value = value }
