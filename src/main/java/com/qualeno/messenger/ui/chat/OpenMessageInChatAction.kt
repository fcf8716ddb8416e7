/*
 * Opens the message in the chat by its uuid. A message without a uuid makes the click do nothing.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

internal class OpenMessageInChatAction(
    private val message: MessageDto,
    private val onOpenInChat: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val uuid = message.uuid ?: return
        onOpenInChat(uuid)
    }
}
