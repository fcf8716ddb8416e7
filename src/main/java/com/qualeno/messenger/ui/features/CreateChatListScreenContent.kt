/*
 * Fills a lazy list where the user picks chats. At most one status item comes first, chosen from
 * the shared loading, error and conversation state. One selectable row follows for each filtered
 * conversation. The selection is a set of conversation uuids held in shared state, and every row
 * control is disabled while busy is true.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto

import kotlinx.coroutines.CoroutineScope

internal class CreateChatListScreenContent(
    private val filteredConversations: List<ConversationDto>,
    private val loading: MutableState<Boolean>,
    private val conversations: MutableState<List<ConversationDto>>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val retryCreates: MutableState<Boolean>,
    private val chat: ChatRepository,
    private val search: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<Set<String>>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // The skeleton shows only on a first load with nothing loaded and no error; if loading is
        // true, the list is empty and an error is set, no status item is shown.
        if (loading.value && conversations.value.isEmpty() && error.value == null) {
            lazyColumn.item {
                Column(modifier = Modifier.fillMaxWidth()) {
                    repeat(6) { _ ->
                        FlatListRowSkeleton(trailing = true)
                    }
                }
            }
        } else if (!loading.value && conversations.value.isEmpty()) {
            // The empty state gets the shared state, scope and repository, which it may read or
            // update.
            lazyColumn.item {
                CreateChatListEmptyState(
                    error = error,
                    scope = scope,
                    loading = loading,
                    retryCreates = retryCreates,
                    chat = chat,
                    conversations = conversations,
                )
            }
        } else if (filteredConversations.isEmpty()) {
            // Conversations exist, but the current search matched none of them.
            lazyColumn.item {
                CreateChatListNoResults(search = search)
            }
        }
        // Rows are added after any status item, not in an else, so an empty filtered list simply
        // adds zero items.
        lazyColumn.items(filteredConversations.size, key = { idx -> conversationKey(filteredConversations[idx]) }) { idx ->
            val dto: ConversationDto = filteredConversations[idx]
            // The title falls back from the conversation title, to the peer name, to the literal
            // "Chat".
            val title: String = dto.title ?: dto.peer?.name ?: "Chat"
            // A click toggles membership by assigning a new set, so state readers see the change:
            // {a} clicking a gives {}, clicking b gives {a, b}.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clickable(enabled = !busy.value) { selected.value = if (selected.value.contains(dto.uuid)) selected.value - dto.uuid else selected.value + dto.uuid }.padding(horizontal = 0.dp, vertical = 4.dp)) {
                // The checkbox sets membership from its checked value instead of toggling.
                Checkbox(checked = selected.value.contains(dto.uuid), onCheckedChange = { c -> selected.value = if (c) selected.value + dto.uuid else selected.value - dto.uuid }, enabled = !busy.value)
                Column(modifier = Modifier.weight(1.0f)) {
                    Text(title)
                    // Only type "group" is labelled Group; any other or null type shows Chat.
                    Text(if (dto.type == "group") "Group" else "Chat", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
