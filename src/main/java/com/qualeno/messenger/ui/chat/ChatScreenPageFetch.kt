/*
 * Wraps a repository message load for one conversation uuid as a callable suspend object.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.MessageDto

internal class ChatScreenPageFetch(
    private val chat: ChatRepository,
    private val uuid: String
) {
    suspend operator fun invoke(): List<MessageDto> {
        return chat.messages(uuid)
    }
}
