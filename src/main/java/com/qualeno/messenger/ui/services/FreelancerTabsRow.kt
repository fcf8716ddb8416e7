/*
 * Draws a horizontally scrolling row of pill chips as a lazy-list item, one chip per
 * FreelancerProfileTab entry. The caller-owned MutableState holds the selected tab. Each chip
 * reads it to pick its colours and writes it on click, which recomposes the row. The staff DTO
 * only feeds the Reviews count.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto

private class FreelancerTabsRow(
    private val staff: BusinessDto,
    private val tabState: MutableState<FreelancerProfileTab>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // horizontalScroll lets chips run past the screen width instead of being squeezed, and
        // rememberScrollState keeps the offset across recompositions.
        Row(
            Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            FreelancerProfileTab.entries.forEach { tab ->
                val selected = tabState.value == tab
                // Only Reviews gets a computed label. Every other tab shows its enum constant name
                // as written.
                val label = when (tab) {
                    // For example, a ratingCount of 12 gives "Reviews 12" even with 3 loaded
                    // reviews. If both are null, the label is "Reviews 0".
                    FreelancerProfileTab.Reviews -> {
                        // Prefer the rating count; fall back to the number of loaded reviews.
                        val n = staff.ratingCount ?: (staff.reviews ?: emptyList()).size
                        "Reviews $n"
                    }
                    else -> tab.name
                }
                // A selected chip inverts to a dark fill with white text, and its border switches
                // to FreshaBlack to match.
                val bg = if (selected) FreshaBlack else Color.White
                val fg = if (selected) Color.White else FreshaBlack
                // Modifier order matters. Clip precedes background so the fill is rounded, and
                // clickable precedes padding so the padded area is tappable.
                Text(
                    label,
                    modifier = Modifier
                        .clip(RoundedCornerShape(22.dp))
                        .background(bg)
                        .border(1.dp, if (selected) FreshaBlack else FreshaBorder, RoundedCornerShape(22.dp))
                        .clickable { tabState.value = tab }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = fg,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
