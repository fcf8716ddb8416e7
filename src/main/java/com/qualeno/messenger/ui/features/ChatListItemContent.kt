/*
 * Renders one row of a lazy chat-list screen for the list entry at a given index: an initial
 * badge, a name, a subtitle and an open arrow, plus a delete button for custom lists. The class
 * holds the entries and three mutable states it shares with the caller. Tapping the row writes the
 * entry's uuid into detailUuid. The delete button writes the whole entry into deleteList and is
 * disabled while deleteBusy is true. Nothing here clears these states, so the caller reacts to
 * them and resets them.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ChatListDto

@Suppress("FunctionNaming")
internal class ChatListItemContent(
    private val items: List<ChatListDto>,
    private val detailUuid: MutableState<String?>,
    private val deleteBusy: MutableState<Boolean>,
    private val deleteList: MutableState<ChatListDto?>,
) {
    /**
     * As an operator invoke, an instance is called like a composable function with the item scope
     * and an index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val dto = items[index]
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { detailUuid.value = dto.uuid }
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(44.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Takes the uppercased first character of the name. A null name gives "L", and so
                // does a name whose first character is blank, such as " Bob" or "".
                Text(
                    (dto.name?.take(1)?.uppercase() ?: "L").ifBlank { "L" },
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    fontWeight = FontWeight.Bold,
                )
            }
            Column(Modifier.weight(1f)) {
                Text(
                    (dto.name ?: "").ifBlank { "List" },
                    fontWeight = FontWeight.SemiBold,
                )
                // The "unread" and "groups" kinds get a fixed auto label whatever their count;
                // every other kind describes its stored count.
                Text(
                    when (dto.kind) {
                        "unread" -> "Unread chats · auto"
                        "groups" -> "Group chats · auto"
                        else -> {
                            // A null count counts as 0. Any value of zero or below gives the
                            // empty-list text, while 3, for example, gives "3 chats · tap to
                            // edit".
                            val n = dto.itemsCount ?: 0
                            when {
                                n <= 0 -> "No chats yet · tap to add"
                                n == 1 -> "1 chat · tap to edit"
                                else -> "$n chats · tap to edit"
                            }
                        }
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only "custom" lists get a delete button.
            if (dto.kind == "custom") {
                IconButton(
                    onClick = {
                        deleteList.value = dto
                    },
                    enabled = !deleteBusy.value,
                ) {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = "Delete list",
                        tint = MaterialTheme.colorScheme.error,
                    )
                }
            }
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Open list",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A divider follows every row, including the last.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = .5f),
        )
    }
}
