/*
 * Renders a horizontally scrolling row of service team member cards from a list of
 * ServiceTeamMemberDto. Each card is a fixed-width column with a circular avatar, a name, a role
 * line and an optional rating. Missing fields get fallbacks instead of hiding the card. Because
 * the function extends LazyItemScope, it can only be called from inside an item of an enclosing
 * lazy list.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.ServiceTeamMemberDto

@Composable
internal fun LazyItemScope.TeamRow(team: List<ServiceTeamMemberDto>) {
    // LazyRow composes only the cards near the viewport. It adds 16dp at both ends and 12dp
    // between the 88dp-wide cards.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Compose requires item keys to be unique within the row. The key falls back from uuid
        // to displayName (or "tm" when it is null) joined with the item's position.
        itemsIndexed(team, key = { i, it -> it.uuid ?: "${it.displayName ?: "tm"}#$i" }) { _, m ->
            Column(
                modifier = Modifier.width(88.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The 64dp circle is clipped before the background is applied, so the
                // primaryContainer fill is circular behind either the image or the initial.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // Null, empty or whitespace-only URLs such as "  " fall through to the initial
                    // letter.
                    if (!m.avatarUrl.isNullOrBlank()) {
                        // The URL is resolved through MediaUrlHelper.absolute first, and Crop
                        // scales the image to fill the circle, trimming the excess.
                        AsyncImage(
                            model = MediaUrlHelper.absolute(m.avatarUrl),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        // "Ana" shows "A" and a null name shows "?", but an empty name leaves the
                        // circle blank because take(1) returns "".
                        Text((m.displayName ?: "?").take(1), fontWeight = FontWeight.Bold, fontSize = 22.sp)
                    }
                }
                Spacer(Modifier.height(6.dp))
                // One line with an ellipsis keeps long names inside the 88dp width.
                Text(
                    m.displayName ?: "Staff",
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelLarge,
                )
                // A null role still composes an empty Text, which takes up a line.
                Text(
                    m.roleTitle ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The rating appears only when it is non-null. %.1f rounds 4.25 to "★ 4.3" and
                // uses the default locale, so a comma decimal separator is possible.
                m.ratingAvg?.let { r ->
                    Text(String.format("★ %.1f", r), style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
