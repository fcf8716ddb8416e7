/*
 * Callable that marks a message as the current action target, ignoring messages whose uuid is null
 * or blank.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessageDto

class ActionTargetSetter(
    private val message: MessageDto,
    private val actionTarget: MutableState<MessageDto?>,
) : () -> Unit {
    override fun invoke() {
        if (!message.uuid.isNullOrBlank()) {
            actionTarget.value = message
        }
    }
}
