/*
 * Lazy-list item that draws one pill-shaped label per CompanyProfileTab value in a horizontally
 * scrollable row. The shared tab state drives both the look and the action. The pill whose tab
 * equals the current value is filled dark with white text, and the others are only outlined.
 * Tapping a pill writes its tab back into that state, so the row recomposes with the new
 * selection.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.BusinessDto

internal class TabsRowItem(
    private val staff: BusinessDto,
    private val tabState: MutableState<CompanyProfileTab>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // With horizontal scrolling, pills can run past the screen width instead of being
        // squeezed. Because the padding comes after the scroll modifier, it insets the scrolled
        // content rather than the viewport.
        Row(
            modifier =
                Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Iterates the enum entries in declaration order, so that order sets the left-to-right
            // order of the pills.
            CompanyProfileTab.entries.forEach { tab ->
                val sel = tabState.value == tab
                // Reviews and Team get counts, and any other tab shows its enum name unchanged.
                val label =
                    when (tab) {
                        CompanyProfileTab.Reviews -> {
                            // The rating count is used when present, and the size of the reviews
                            // list is used only when it is null. For example, a null ratingCount
                            // with 3 reviews gives "Reviews 3", and with both null the label is
                            // "Reviews 0".
                            val n = staff.ratingCount ?: (staff.reviews ?: emptyList()).size
                            "Reviews $n"
                        }
                        CompanyProfileTab.Team -> {
                            val m = (staff.team ?: emptyList()).size
                            // An empty or missing team list drops the number, giving plain "Team"
                            // rather than "Team 0".
                            if (m > 0) "Team $m" else "Team"
                        }
                        else -> tab.name
                    }
                // Clip comes before background so the dark fill follows the rounded corners. The
                // border repeats the same 22 dp shape, and the final padding sits inside the
                // clickable area, so the whole pill responds to taps.
                Text(
                    text = label,
                    color = if (sel) Color.White else FreshaBlack,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                    modifier =
                        Modifier.clip(RoundedCornerShape(22.dp))
                            .background(if (sel) FreshaBlack else Color.Transparent)
                            .then(
                                Modifier.border(1.dp, FreshaBlack, RoundedCornerShape(22.dp)),
                            )
                            .clickable(
                                onClick =
                                    remember(tabState, tab) {
                                        // Remembered per state and tab, so each pill keeps the
                                        // same click object across recompositions.
                                        SelectTabAction(
                                            tab = tab,
                                            tabState = tabState,
                                        )
                                    },
                            )
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                )
            }
        }
    }
}
