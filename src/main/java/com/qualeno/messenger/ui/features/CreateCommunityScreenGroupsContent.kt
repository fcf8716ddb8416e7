/*
 * Builds the rows of a lazy list from the screen's group state. At most one status row comes
 * first: a spinner while loading, a message when no groups exist, or a no-match note when the
 * filter removes every group. After it, one checkbox row follows for each filtered group. The
 * selection is a shared set of group uuids that both the row and its checkbox toggle, and both are
 * disabled while busy.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ConversationDto

// Lists the groups that can be attached to a new community, with a status row above them.
internal class CreateCommunityScreenGroupsContent(private val filteredGroups: List<ConversationDto>, private val loadingGroups: MutableState<Boolean>, private val groups: MutableState<List<ConversationDto>>, private val error: MutableState<String?>, private val groupsLoadRetryPending: MutableState<Boolean>, private val busy: MutableState<Boolean>, private val selected: MutableState<Set<String>>) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Loading is checked first, so the spinner replaces the empty and no-match messages even
        // when the lists are empty.
        if (loadingGroups.value) {
            lazyColumn.item {
                CircularProgressIndicator()
            }
        } else if (groups.value.isEmpty()) {
            // With error null and no retry pending, the list is genuinely empty; otherwise the
            // load failed and the message points to Retry.
            lazyColumn.item {
                Text(
                    if (error.value == null && !groupsLoadRetryPending.value) "No groups yet to attach \u2014 create the community anyway." else "Groups unavailable \u2014 tap Retry, or create the community without links.",
                    modifier = Modifier.padding(vertical = 24.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else if (filteredGroups.isEmpty()) {
            lazyColumn.item {
                Text("No groups match.")
            }
        }
        // This runs after whichever status row was emitted, including while loading; uuid keys
        // keep row identity stable as the filter changes.
        lazyColumn.items(filteredGroups, key = { it.uuid }) { group ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable(enabled = !busy.value) {
                    // Set difference and union make this a toggle, for example {a} becomes {} and
                    // {} becomes {a}.
                    selected.value = if (selected.value.contains(group.uuid)) selected.value - group.uuid else selected.value + group.uuid
                },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = selected.value.contains(group.uuid),
                    onCheckedChange = { checked ->
                        selected.value = if (checked) selected.value + group.uuid else selected.value - group.uuid
                    },
                    enabled = !busy.value,
                )
                // A null title falls back to "Group".
                Text(group.title ?: "Group")
            }
        }
    }
}
