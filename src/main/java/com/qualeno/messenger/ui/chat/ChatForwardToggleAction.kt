/*
 * Click action that adds or removes one conversation's uuid in the forward selection, based on
 * whether it was selected when the row was drawn.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.ConversationDto

internal class ChatForwardToggleAction(
    private val on: Boolean,
    private val c: ConversationDto,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Minus and plus build a new set rather than changing the old one, so assigning it
        // replaces the state value.
        forwardPickerSetSelected(
            selected,
            if (on) {
                forwardPickerSelected(selected) - c.uuid
            } else {
                forwardPickerSelected(selected) + c.uuid
            },
        )
    }
}
