/*
 * Builds the rows of a lazy list for choosing broadcast recipients from the user's friends. An
 * instance is passed where a LazyListScope content lambda is expected. Its invoke first adds at
 * most one status item, then one keyed row per filtered friend. Selection lives in the shared
 * selected set of friend ids. Each row reads that set for its checkbox and passes it to its click
 * handlers, and the busy flag disables both. The filtered list is fixed when the instance is
 * built, while the state holders are read on each invoke.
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.FriendshipDto

internal class BroadcastListContent(
    private val filteredFriends: List<FriendshipDto>,
    private val loadingFriends: MutableState<Boolean>,
    private val friends: MutableState<List<FriendshipDto>>,
    private val error: MutableState<String>,
    private val search: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<Set<Long>>,
) : Function1<LazyListScope, Unit> {
    /**
     * The when takes only the first matching case. While loading, the loading item wins even if
     * the lists are empty. An empty unfiltered list shows the error item before the empty-search
     * message is considered. Friend rows are added after this in every case, so they follow any
     * status item.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        when {
            loadingFriends.value -> LazyColumn.item {
                BroadcastListLoadingItem()
            }
            friends.value.isEmpty() -> LazyColumn.item {
                BroadcastListErrorItem(error.value)
            }
            filteredFriends.isEmpty() && !loadingFriends.value -> LazyColumn.item {
                BroadcastListEmptyItem(search.value)
            }
        }
        // The count covers the whole filtered list, so an entry with no peer or peer id still gets
        // a slot and key but draws nothing.
        LazyColumn.items(
            count = filteredFriends.size,
            key = { index -> keySelector(filteredFriends[index]) },
        ) { index ->
            val dto = filteredFriends[index]
            val peer = dto.peer
            val id = peer?.id
            if (peer != null && id != null) {
                val friendId: Long = id
                // The name falls back to the nickname, then to the fixed label. A non-null empty
                // name is kept, which leaves the avatar letter empty.
                val peerName = peer.name ?: peer.nickname ?: "Friend"
                // Secondary line: the nickname when it differs from the name, otherwise the city.
                val peerHint = peer.nickname?.takeIf { it.isNotBlank() && it != peerName }
                    ?: peer.city?.takeIf { it.isNotBlank() }
                // For example, name "Anna", nickname "anna" and city "Oslo" give the hint "anna",
                // because the comparison is case-sensitive. A nickname of "Anna" gives "Oslo"
                // instead.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(
                            enabled = !busy.value,
                            onClick = remember(friendId) { toggleBroadcastRecipient(friendId, selected) },
                        )
                        .padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The checked state is read from the selected set on each recomposition. The
                    // remembered handler is keyed by friend id, like the row click.
                    Checkbox(
                        checked = selected.value.contains(friendId),
                        onCheckedChange = remember(friendId) { setRecipientSelected(friendId, selected) },
                        enabled = !busy.value,
                    )
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .background(
                                MaterialTheme.colorScheme.secondaryContainer,
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = peerName.take(1).uppercase(),
                            color = MaterialTheme.colorScheme.onSecondaryContainer,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // With weight 1f the column gets the width left after the checkbox and the 36
                    // dp avatar, so long text is cut with an ellipsis.
                    Column(Modifier.weight(1f)) {
                        Text(
                            peerName,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The second line is left out when neither the nickname nor the city
                        // qualifies.
                        if (peerHint != null) {
                            Text(
                                peerHint,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }

}
