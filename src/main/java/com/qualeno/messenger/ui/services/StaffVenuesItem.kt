/*
 * Renders one lazy-list item: a heading above a horizontally scrolling row of nearby venue cards.
 * Each card shows the name, average rating and an optional location. Tapping a card runs a
 * NearbyVenueClick built from that venue and onOpenNearby.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.api.ServiceNearbyVenueDto

import kotlin.jvm.functions.Function3

internal class StaffVenuesItem(
    private val venues: List<ServiceNearbyVenueDto>,
    private val onOpenNearby: (String) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(
            "Venues nearby",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // Cards sit 10dp apart, and this row scrolls sideways inside the enclosing lazy list.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keys come from VenueUuidKey; lazy lists reject duplicate keys. The click handler is
            // remembered, so it is rebuilt only when the venue or callback changes.
            items(venues, key = { v -> VenueUuidKey(v) }) { v ->
                Column(
                    Modifier
                        .widthIn(max = 140.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
                        )
                        .clickable(onClick = remember(v, onOpenNearby) { NearbyVenueClick(v, onOpenNearby) })
                        .padding(8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Cards are at most 140dp wide, so long names end in an ellipsis on one line;
                    // a null name shows "Venue".
                    Text(
                        v.displayName ?: "Venue",
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // A missing rating shows as 0.0, and the format follows the default locale,
                    // e.g. 4.26 becomes "4.3" or "4,3".
                    Text(
                        "★ ${String.format("%.1f", v.ratingAvg ?: 0.0)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    // Nulls are dropped before joining, so area "A" with city "B" gives "A, B",
                    // and "A" alone gives "A"; a blank result becomes null.
                    val loc =
                        listOfNotNull(v.area, v.city).joinToString(", ").takeIf { it.isNotBlank() }
                    // With no usable location the line is skipped, so cards can differ in height.
                    if (loc != null) {
                        Text(
                            loc,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
