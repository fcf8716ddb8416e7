/*
 * Requests a remote chat lock and silently discards any failure.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository

internal suspend fun lockChat(chat: ChatRepository, uuid: String) {
    runCatching { chat.lockChatRemote(uuid) }
}
