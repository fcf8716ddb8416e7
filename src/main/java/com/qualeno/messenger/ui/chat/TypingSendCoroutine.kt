/*
 * Sends one typing-state update for a conversation and swallows any exception the repository call
 * throws.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository

internal class TypingSendCoroutine(
    private val chat: ChatRepository,
    private val uuid: String,
    private val typing: Boolean,
) {
    suspend fun run() {
        runCatching { chat.typing(uuid, typing) }
    }
}
