/*
 * Renders the centered placeholder shown as a lazy-list item when a chat list has no conversations
 * to display. The two texts and the single action depend on the shared error and listKind states:
 * an error yields a Retry button that passes all captured states to reloadChatList, a "custom"
 * list yields an Add chats button that sets editing to true, and any other list kind shows text
 * only. Apart from setting editing, this class only reads the states; the reload call receives
 * them to update.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.FeaturesRepository
import com.qualeno.messenger.data.api.ChatListConversationDto

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope

// Empty state of the chat list detail: offers a retry after a load error, or adding chats to a custom list.
internal class EmptyChatListContent(private val error:MutableState<String?>,private val listKind:MutableState<String>,private val scope:CoroutineScope,private val loading:MutableState<Boolean>,private val features:FeaturesRepository,private val listUuid:String,private val title:MutableState<String>,private val renameDraft:MutableState<String>,private val convs:MutableState<List<ChatListConversationDto>>,private val selected:MutableState<Set<String>>,private val editing:MutableState<Boolean>):Lambda<Unit>(3) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(modifier=Modifier.fillMaxWidth().padding(vertical=32.dp),horizontalAlignment=Alignment.CenterHorizontally,verticalArrangement=Arrangement.spacedBy(8.dp)) {
            Text(if(error.value!=null)"List unavailable" else "No chats in this list yet",fontWeight=FontWeight.SemiBold)
            // Error takes priority over list kind: with error set and listKind "custom", the
            // offline hint is shown, not the add-chats hint.
            Text(if(error.value!=null)"Tap Retry above once you\u2019re back online." else if(listKind.value=="custom")"Add chats so Chats \u2192 Lists can filter your inbox." else "Nothing matches this auto list right now.",color=MaterialTheme.colorScheme.onSurfaceVariant)
            if(error.value!=null) {
                TextButton(onClick={reloadChatList(scope,loading,features,listUuid,title,renameDraft,listKind,convs,selected,error)}) {
                    Text("Retry")
                }
            } else if(listKind.value=="custom") {
                // remember keeps one lambda instance across recompositions, so Button receives the
                // same onClick each time; editing is shared state, so setting it here reaches
                // every reader of that state.
                val startEditing=remember{{editing.value=true}}
                Button(onClick=startEditing) {
                    Text("Add chats")
                }
            }
        }
    }
}
