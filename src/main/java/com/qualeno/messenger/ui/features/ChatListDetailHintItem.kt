/*
 * Shows a short explanation on a chat list's detail screen, chosen by the list's kind string,
 * which is read from shared state so the text follows changes to the kind.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ChatListDetailHintItem(
    private val listKind: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
            val kind = listKind.value
            // Only the exact strings "unread" and "groups" get the automatic-list hints; any other
            // value, including an empty or unknown kind, gets the manual-list text. For example,
            // kind "groups" gives the group-chats hint.
            val hint = when (kind) {
                "unread" ->
                    "Shows unread chats automatically. Also available under Chats → Unread."
                "groups" ->
                    "Shows your group chats automatically. Also available under Chats → Groups."
                else ->
                    "Chats in this list appear when you pick it under Chats → Lists."
            }
            Text(
                hint,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 8.dp),
            )
    }
}
