/*
 * Lazy-list item that renders the location block of a business profile in a padded column. It
 * shows an optional maps button, a clickable name for each nearby venue (or a placeholder when
 * there are none) and a booking button. Each click goes to a small callback object built from the
 * constructor's values.
 */
package com.qualeno.messenger.ui.services

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto
import com.qualeno.messenger.data.api.CatalogDto

/**
 * Location block of the company profile: maps link, nearby venues and booking.
 */
internal class StaffDetailsItemContent(
    private val staff: BusinessDto,
    private val context: Context,
    private val onOpenNearby: (String) -> Unit,
    private val onBookService: (CatalogDto) -> Unit,
    private val bookTarget: CatalogDto,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The safe call gives null when either the maps object or its URL is missing, and that
        // null hides the maps button below.
        val venueMap = staff.maps?.url
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (venueMap != null) {
                OutlinedButton(
                    onClick =
                        OpenUrlAction(
                            scope = this,
                            context = context,
                            url = venueMap,
                        ),
                    shape = RoundedCornerShape(22.dp),
                ) {
                    Text("Open maps", fontWeight = FontWeight.SemiBold)
                }
            }
            Text("Nearby", fontWeight = FontWeight.Bold)
            // A null nearby list is treated as empty, so the loop draws nothing and the fallback
            // text further down appears instead.
            val nearby = staff.nearby ?: emptyList()
            nearby.forEach { venue ->
                val venueClick =
                    remember(venue, onOpenNearby) {
                        NearbyVenueClick(
                            n = venue,
                            onOpenNearby = onOpenNearby,
                        )
                    }
                // A venue with no display name shows the generic label instead of an empty,
                // unclickable-looking row.
                Text(
                    venue.displayName ?: "Venue",
                    color = FreshaPurple,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(onClick = venueClick),
                )
            }
            if (nearby.isEmpty()) {
                Text("No nearby venues listed", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // A new BookServiceAction is built on each recomposition, always with the fixed
            // booking target passed to the constructor.
            TextButton(onClick = BookServiceAction(onBookService, bookTarget)) {
                Text("Book a service", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
