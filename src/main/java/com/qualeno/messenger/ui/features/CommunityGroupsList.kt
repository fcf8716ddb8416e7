/*
 * Builds the group picker in a lazy list: a warning item when no groups are loaded, then one row
 * per group with a checkbox, a clickable title and an Open button. Selection is a set of group
 * uuids held in shared state. The checkbox and the title each write a new set to that state, so
 * anything reading it recomposes. Open only navigates and leaves the selection unchanged.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.qualeno.messenger.data.api.ConversationDto

internal fun LazyListScope.CommunityGroupsList(
    allGroups: MutableState<List<ConversationDto>>,
    groupsSoftWarning: MutableState<String?>,
    selected: MutableState<Set<String>>,
    onOpenChat: (String, String, String) -> Unit,
) {
    // When the list is empty this is the only item, and a non-null groupsSoftWarning replaces the
    // default text.
    if (allGroups.value.isEmpty()) {
        item {
            Text(
                groupsSoftWarning.value
                    ?: "No WhatsApp groups found yet on this account. Finish linking groups, then pull to refresh.",
                color = Color(0xFFFFC9C9), fontSize = 13.sp,
            )
        }
    }
    // Keying rows by uuid keeps each row's state tied to its group when the list changes; Compose
    // requires these keys to be unique.
    items(
        allGroups.value,
        key = { it.uuid },
    ) { g ->
        Row(
            Modifier.fillMaxWidth(),
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            // Assigning a new set, rather than changing the old one, is what triggers
            // recomposition; adding a uuid already present gives an equal set.
            Checkbox(checked = selected.value.contains(g.uuid), onCheckedChange = { checked ->
                selected.value = if (checked) {
                    selected.value + g.uuid
                } else {
                    selected.value - g.uuid
                }
            }
            )
            // Tapping the title toggles the group's selection as well.
            Text(
                g.title ?: "Group",
                Modifier.weight(1f).clickable { ->
                    selected.value = if (selected.value.contains(g.uuid)) {
                        selected.value - g.uuid
                    } else {
                        selected.value + g.uuid
                    }
                },
            )
            // Uses the same fallback title as the row and the fixed kind "group".
            TextButton(onClick = { onOpenChat(g.uuid, g.title ?: "Group", "group") }, content = { Text("Open") })
        }
    }
}
