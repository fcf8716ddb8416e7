/*
 * Turns a Boolean typing callback into fire-and-forget launches on the given scope, each sending
 * that state through TypingSendCoroutine.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TypingToggleHandler(
    private val scope: CoroutineScope,
    private val chat: ChatRepository,
    private val uuid: String,
) : (Boolean) -> Unit {
    override fun invoke(typing: Boolean) {
        // Every call starts its own coroutine, and nothing here orders or merges rapid toggles.
        scope.launch {
            TypingSendCoroutine(chat = chat, uuid = uuid, typing = typing).run()
        }
    }

}
