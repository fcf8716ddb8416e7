/*
 * Click handler that passes the forward-picker selection to onForward as a list.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatForwardConfirmAction(
    private val onForward: (List<String>) -> Unit,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // The selection is read when the click fires, not at construction, so it includes every
        // toggle made before the click.
        onForward(
            forwardPickerSelected(selected).toList(),
        )
    }
}
