/*
 * Callable that makes a message the reply target and ends any edit in progress; messages with a
 * null or blank uuid are ignored.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.MessageDto

class ReplyToSetter(
    private val message: MessageDto,
    private val replyTo: MutableState<MessageDto?>,
    private val editingMessage: MutableState<MessageDto?>,
) : () -> Unit {
    override fun invoke() {
        if (!message.uuid.isNullOrBlank()) {
            replyTo.value = message
            editingMessage.value = null
        }
    }
}
