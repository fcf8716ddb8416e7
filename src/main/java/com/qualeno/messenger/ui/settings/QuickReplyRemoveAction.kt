/*
 * Removes the captured quick reply from the store, refreshes the shown list from the store and
 * syncs the updated list.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.QuickReplyStore
import kotlinx.coroutines.CoroutineScope

internal class QuickReplyRemoveAction(
    private val quickStore: QuickReplyStore,
    private val item: String,
    private val quickItems: MutableState<List<String>>,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        quickStore.remove(item)
        // Reloading from the store keeps the shown list equal to what the store holds after the
        // removal.
        quickItems.value = quickStore.list()
        syncAutomation(chat, scope, quickReplies = quickItems.value)
    }
}
