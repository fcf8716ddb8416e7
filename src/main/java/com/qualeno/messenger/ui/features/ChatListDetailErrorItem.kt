/*
 * Draws the error entry of a chat list's detail screen inside a lazy list: the error text in the
 * theme's error color, then Dismiss and Retry buttons unless a load is running. Retry gets every
 * state holder this item was built with through ChatListDetailReloadCallback, so a reload works on
 * the same title, draft, kind, conversation, selection, loading and error states the screen reads.
 * Because loading and convs are read during composition, the buttons and the stale-data note
 * appear or vanish as those states change.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto

import kotlinx.coroutines.CoroutineScope

internal class ChatListDetailErrorItem(
    private val errorText: String,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val features: FeaturesRepository,
    private val listUuid: String,
    private val title: MutableState<String>,
    private val renameDraft: MutableState<String>,
    private val listKind: MutableState<String>,
    private val convs: MutableState<List<ChatListConversationDto>>,
    private val selected: MutableState<Set<String>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Column {
            Text(
                errorText,
                color = MaterialTheme.colorScheme.error,
            )
            // The buttons are left out while loading is true, so this item offers no second retry
            // while a load is running.
            if (!loading.value) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The dismiss action is created once and kept across recompositions.
                    val clearError = remember { ChatListsClearErrorAction(error = error) }
                    TextButton(onClick = clearError) { Text("Dismiss") }
                    // Unlike the dismiss action, the retry callback is built anew on each
                    // recomposition; it only bundles the same state holder references, so each new
                    // instance reloads the same list.
                    TextButton(
                        onClick = ChatListDetailReloadCallback(
                            scope = scope,
                            loading = loading,
                            features = features,
                            listUuid = listUuid,
                            title = title,
                            renameDraft = renameDraft,
                            listKind = listKind,
                            convs = convs,
                            selected = selected,
                            error = error,
                        ),
                    ) {
                        Text("Retry")
                    }
                }
            }
            // When an error arrives with an empty convs, only the message shows; when earlier
            // conversations are still held, this note tells the user that the chats on screen
            // predate the failure.
            if (convs.value.isNotEmpty()) {
                Text(
                    "Showing previously loaded chats",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
