/*
 * Composable lazy-list item that draws one muted, vertically padded line for an empty member list,
 * with wording chosen from the query and participants.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.ParticipantDto

private class NoMembersTextItem(
    private val query: String,
    private val participants: List<ParticipantDto>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope) {
        Text(
            text = when {
                query.isNotBlank() -> "No matches"
                participants.isEmpty() -> "No members loaded — pull Group info again or Retry"
                else -> "No members"
            },
            modifier = Modifier.padding(vertical = 16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
