/*
 * Draws the market header as one full-width row whenever an instance is invoked inside
 * composition. Tapping the location area only sets showLocationSheet to true, so whatever reads
 * that shared state must open and later reset the sheet. The hub and policy buttons pass their
 * clicks straight to the given callbacks. The last button moves keyboard focus through
 * searchFocus, so the search field must be attached to that same requester.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Header row of the market screen: location picker, hub link, policy and search buttons. */
internal class MarketLocationRowContent (
    private val embeddedInHub: Boolean,
    private val onOpenMarketHub: () -> Unit,
    private val onOpenPolicy: () -> Unit,
    private val showLocationSheet: MutableState<Boolean>,
    private val locationLabel: String,
    private val searchFocus: FocusRequester
) {
    /**
     * Because invoke is an operator, callers can write content() as if it were a composable
     * function call.
     */
    @Composable
    operator fun invoke() {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With weight(1f), the location area takes all width left over by the fixed-size
            // buttons. Clip comes before clickable so the ripple follows the 10 dp rounded
            // corners. Padding comes after clickable, so the 4 dp margin stays inside the touch
            // target.
            Row(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = { showLocationSheet.value = true })
                    .padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.LocationOn,
                    contentDescription = "Location",
                    modifier = Modifier.size(20.dp),
                    tint = MarketLocFg
                )
                Spacer(Modifier.width(6.dp))
                // weight(1f, fill = false) lets the label be as narrow as its text but never wider
                // than the space that is left. A long label is therefore cut to one line with an
                // ellipsis, and the arrow icon stays visible.
                Text(
                    locationLabel,
                    color = MarketLocFg,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    modifier = Modifier.weight(1f, fill = false),
                    overflow = TextOverflow.Ellipsis
                )
                // This icon has a null description, so screen readers skip it. The 0.7 alpha dims
                // it against the label.
                Icon(
                    Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MarketLocFg.copy(alpha = 0.7f)
                )
            }
            // When embedded in the hub, the hub link is left out, so the row shows only the
            // location, policy and search controls.
            if (!embeddedInHub) {
                TextButton(
                    onClick = onOpenMarketHub,
                    content = `ComposableSingletons$MarketScreensKt`.`lambda-10`
                )
            }
            IconButton(
                onClick = onOpenPolicy,
                modifier = Modifier.size(36.dp),
                content = `ComposableSingletons$MarketScreensKt`.`lambda-11`
            )
            // The explicit Unit discards the Result from runCatching, so the click lambda returns
            // nothing.
            IconButton(
                onClick = {
                    // Focus the search field; a failure is ignored.
                    runCatching { searchFocus.requestFocus() }
                    Unit
                },
                modifier = Modifier.size(36.dp),
                content = `ComposableSingletons$MarketScreensKt`.`lambda-12`
            )
        }
    }
}
