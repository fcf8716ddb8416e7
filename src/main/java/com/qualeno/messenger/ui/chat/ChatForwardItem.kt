/*
 * Renders one row of the forward picker: the conversation's display title, prefixed with a check
 * mark when that conversation is selected, clickable across the full width to toggle its
 * selection.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ConversationDto

internal class ChatForwardItem(
    private val items: List<ConversationDto>,
    private val selected: MutableState<Set<String>>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val c = items[index]
        // Falls back in order through a non-blank title, the peer name, the peer phone, then
        // "Chat"; a title of only spaces with a peer name set shows the peer name.
        val title =
            c.title?.takeIf { it.isNotBlank() } ?: c.peer?.name ?: c.peer?.phone ?: "Chat"

        // Selection is matched by uuid, the same value the list uses as the row key.
        val on = c.uuid in forwardPickerSelected(selected)

        Text(
            text = (if (on) "✓ " else "") + title,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = ChatForwardToggleAction(on, c, selected))
                .padding(horizontal = 0.dp, vertical = 10.dp),
        )
    }
}
