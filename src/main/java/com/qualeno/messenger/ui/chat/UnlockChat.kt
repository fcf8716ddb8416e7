/*
 * Requests a remote chat unlock and silently discards any failure.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository

internal suspend fun unlockChat(chat: ChatRepository, uuid: String) {
    runCatching { chat.unlockChatRemote(uuid) }
}
