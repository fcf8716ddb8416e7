/*
 * Adds the current draft to the store as a quick reply, clears the draft, reloads the list from
 * the store and syncs that list.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.QuickReplyStore
import kotlinx.coroutines.CoroutineScope

internal class QuickReplyAddAction(
    private val quickStore: QuickReplyStore,
    private val quickDraft: MutableState<String>,
    private val quickItems: MutableState<List<String>>,
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        quickStore.add(quickDraft.value)
        quickDraft.value = ""
        // The list is reloaded from the store rather than appended to locally, so it matches the
        // store.
        quickItems.value = quickStore.list()
        syncAutomation(chat, scope, quickReplies = quickItems.value)
    }
}
