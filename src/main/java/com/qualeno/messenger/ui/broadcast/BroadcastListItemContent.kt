/*
 * Draws one row of a broadcast list: a round badge with the title's first letter, the title and a
 * recipient count, a trailing arrow, and then a thin divider. The class is a composable function
 * of the lazy item scope and an index, so a list can use it directly as item content. It reads the
 * dto at that index. Tapping the row gives the dto and the shared detailUuid state to
 * OpenBroadcastListDetailAction.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.BroadcastListDto

class BroadcastListItemContent(
    private val items:      List<BroadcastListDto>,
    private val detailUuid: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items. An index outside that range throws instead of drawing a
        // row.
        val dto = items[index]
        // Falls back to the loaded member list when no count is given.
        val n = dto.membersCount ?: dto.members?.size ?: 0
        // The whole row can be clicked, and the padding comes after clickable, so the vertical
        // padding is part of the touch area.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = OpenBroadcastListDetailAction(dto, detailUuid))
                .padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the first character is used. For the title "news" the badge shows "N". A null
            // title, an empty title or one that starts with a space gives a blank string, so the
            // badge shows "B".
            val letter = dto.title?.take(1)?.uppercase().orEmpty().ifBlank { "B" }
            Box(
                Modifier
                    .size(44.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text(letter, color = MaterialTheme.colorScheme.onPrimaryContainer, fontWeight = FontWeight.Bold)
            }
            // Weight 1 makes the text column take the width the badge and arrow leave free, so a
            // long title is cut with an ellipsis on one line.
            Column(Modifier.weight(1f)) {
                Text(
                    text = dto.title?.ifBlank { null } ?: "Broadcast list",
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // If neither a count nor a member list is given, n falls to 0 and the row asks the
                // user to add recipients. A count of 0 or less does the same. A count of 1 uses
                // the singular, and 5 gives "5 recipients".
                val sub = when {
                    n <= 0 -> "No recipients yet · tap to add"
                    n == 1 -> "1 recipient"
                    else   -> "$n recipients"
                }
                Text(
                    sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Open list",
                tint               = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The divider is drawn outside the Row, so it spans the full item width and is not part of
        // the click area.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    }
}
