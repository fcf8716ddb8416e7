/*
 * Fills a lazy list with one row per group participant, showing a name or phone and a role.
 * Non-admin members with a known user id also get a Remove button. Pressing it sets the shared
 * busy flag, which disables every such button, then calls the repository in a coroutine. On
 * success the returned conversation replaces the shown one; on failure the error message is
 * stored. Either way, the busy flag is cleared afterward.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ConversationDto
import com.qualeno.messenger.data.api.ParticipantDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class GroupInfoLazyColumnContent(
    private val participants: List<ParticipantDto>,
    private val busyState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val chat: ChatRepository,
    private val uuid: String,
    private val conversationState: MutableState<ConversationDto?>,
    private val errorState: MutableState<String?>
) : Function1<LazyListScope, Unit> {
    public override fun invoke(listScope: LazyListScope) {
        val items = participants
        // Keys rows by user id so they keep their identity when a member is removed; a participant
        // with no user falls back to its position.
        listScope.items(items.size, key = { i -> items[i].user?.id ?: i }, itemContent = { i ->
            val p = items[i]
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    val u = p.user
                    // Falls back to the phone, then to a fixed label, when the user or its name is
                    // null.
                    Text(text = u?.name ?: u?.phone ?: "Member")
                    Text(text = p.role ?: "member", style = MaterialTheme.typography.labelSmall)
                }
                // A null id also hides the button, since removal needs it.
                val id = p.user?.id
                // Admins cannot be removed from the group
                if (id != null && p.role != "admin") {
                    // The busy flag is read during composition, so any change to it toggles the
                    // buttons in all rows together.
                    val enabled = !busyState.value
                    OutlinedButton(onClick = {
                        busyState.value = true
                        scope.launch {
                            try {
                                // Replaces the shown conversation with the one returned after the
                                // removal.
                                conversationState.value = chat.removeMember(uuid, id).conversation
                            } catch (e: Exception) {
                                // The message may be null, which leaves the error state null.
                                errorState.value = e.message
                            } finally {
                                // Runs after both success and failure, so the buttons are always
                                // re-enabled.
                                busyState.value = false
                            }
                        }
                    }, enabled = enabled) {
                        Text("Remove")
                    }
                }
            }
        })
    }
}
