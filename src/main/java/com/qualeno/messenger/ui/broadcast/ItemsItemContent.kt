/*
 * Renders one friend row in a lazy list with a checkbox, a one-letter avatar, a name and an
 * optional subtitle. Tapping the row or the checkbox adds or removes the peer id in the shared
 * selected set. While busy is true, both the row click and the checkbox are disabled. Rows whose
 * peer or peer id is null render nothing.
 */
package com.qualeno.messenger.ui.broadcast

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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.FriendshipDto

internal class ItemsItemContent(
    private val items: List<FriendshipDto>,
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<Set<Long>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        val f = items[i]
        // A row with no peer or no peer id returns before composing anything, so it takes no space
        // in the list.
        val peer = f.peer ?: return
        val peerId = peer.id ?: return
        // Falls back from name to nickname to the fixed "Friend" label. An empty name is kept
        // rather than skipped.
        val display = peer.name ?: peer.nickname ?: "Friend"
        // The nickname is the subtitle only when it differs from the title. For example, with name
        // null and nickname "Ann", display is "Ann", so the subtitle falls through to city, or to
        // null.
        val subtitle = peer.nickname?.takeIf { it.isNotBlank() && it != display }
            ?: peer.city?.takeIf { it.isNotBlank() }
        // Read during composition, so a change to busy recomposes the row and flips both enabled
        // flags.
        val locked = busy.value
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !locked) {
                    // Toggle membership of this peer in the selection
                    selected.value = if (peerId in selected.value) selected.value - peerId else selected.value + peerId
                }
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Read from the same set the row click toggles, so the row and the checkbox stay in
            // step.
            val checked = selected.value.contains(peerId)
            // Sets membership from the new checked state rather than toggling. Adding an id
            // already present, or removing one that is absent, leaves the set unchanged.
            Checkbox(
                checked = checked,
                enabled = !locked,
                onCheckedChange = { isChecked ->
                    selected.value = if (isChecked) selected.value + peerId else selected.value - peerId
                }
            )
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // Uppercased first character of display. An empty name gives an empty avatar.
                Text(
                    display.take(1).uppercase(),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontWeight = FontWeight.Bold
                )
            }
            // The weight lets the text take the remaining width, so long names end in an ellipsis.
            Column(modifier = Modifier.weight(1f)) {
                Text(display, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // With no distinct nickname and no non-blank city, only the title line is shown.
                if (subtitle != null) {
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
