/*
 * Writes the edited greeting to AwayGreetingStore, syncs it to the server through the chat
 * repository, then closes the editor.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.AwayGreetingStore
import com.qualeno.messenger.data.ChatRepository
import kotlinx.coroutines.CoroutineScope

/** Сохраняет приветствие и закрывает редактор. */
class GreetingSave(
    private val awayStore: AwayGreetingStore,
    private val greetingMessage: MutableState<String>,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
    private val greetingEditor: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        awayStore.greetingMessage = greetingMessage.value
        // Reading the value back from the store keeps the field equal to what the store actually
        // kept.
        greetingMessage.value = awayStore.greetingMessage
        // The sync sends the stored text, not the raw field value.
        syncAutomation(chat, scope, greetingMessage = awayStore.greetingMessage)
        greetingEditor.value = false
    }
}
