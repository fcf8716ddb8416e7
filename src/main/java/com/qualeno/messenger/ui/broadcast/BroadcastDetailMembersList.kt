/*
 * Adds the member rows of a broadcast detail screen to a lazy list. It is a function object that
 * takes a LazyListScope, so a caller can pass it straight in as a LazyColumn's content. The caller
 * supplies the members already filtered; the search text state is only read to word the
 * empty-result message. Each member becomes one row with a circular initial badge next to a
 * single-line name.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BroadcastMemberDto
import java.util.Locale

internal class BroadcastDetailMembersList(
    private val filteredMembers: List<BroadcastMemberDto>,
    private val memberSearch: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
                // When the filter leaves nothing, one message item quotes the search text with
                // outer spaces trimmed, so a search of "  ann " reads No matches for “ann”. The
                // items call below then adds no rows.
                if (filteredMembers.isEmpty()) {
                    lazyColumn.item {
                        Text(
                            "No matches for “${memberSearch.value.trim()}”",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier =
                                Modifier
                                    .padding(vertical = 12.dp),
                        )
                    }
                }
                lazyColumn.items(
                    filteredMembers,
                    // Members without an id fall back to their uuid as the list key.
                    key = { m -> m.id ?: m.uuid ?: "" },
                ) { m ->
                    Row(
                        modifier =
                            Modifier
                                .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The fixed 28dp size with a CircleShape background makes a round badge,
                        // and the letter is centred in it.
                        Box(
                            modifier =
                                Modifier
                                    .size(28.dp)
                                    .background(
                                        MaterialTheme.colorScheme.primaryContainer,
                                        CircleShape,
                                    ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The badge letter is the first character of the name, uppercased with
                            // Locale.ROOT so it does not depend on the device language. A null or
                            // empty name, or one that starts with whitespace such as " bob", shows
                            // "?".
                            Text(
                                (m.name?.take(1)?.uppercase(Locale.ROOT)?.ifBlank { null }) ?: "?",
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // A null or blank name shows as Member, and a long name stays on one line
                        // and ends in an ellipsis.
                        Text(
                            m.name?.ifBlank { null } ?: "Member",
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
    }
}
