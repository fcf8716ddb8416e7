/*
 * Renders a horizontally scrollable row of pill chips, one per group label, as a lazy list item.
 * Selection lives in one MutableState<String> shared with the caller. A chip is selected when its
 * label equals that value, and clicking a chip writes its label there, so the row recomposes with
 * the new highlight. A value matching no label leaves every chip unselected.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Horizontal menu chips. */
private class ServiceGroupMenuItem(
    private val menuGroups: List<String>,
    private val serviceGroup: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // fillMaxWidth plus horizontalScroll lets the chips overflow the width and scroll instead
        // of being squeezed, and the scroll position is remembered across recompositions.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips follow menuGroups order; duplicate labels give chips that highlight together,
            // since selection compares strings.
            for (label in menuGroups) {
                val selected = 
                    serviceGroup.value == label
                // Text colour inverts with selection: white on the dark fill when selected, dark
                // on white otherwise.
                val onColor = if (selected) Color.White else FreshaBlack
                val shape = RoundedCornerShape(20.dp)
                // Modifier order matters: clip before background keeps the fill inside the rounded
                // shape, and the border uses the same shape. Padding comes after clickable, so the
                // whole pill, padding included, is the touch target.
                Text(
                    text = label,
                    modifier =
                        Modifier
                            .clip(shape)
                            .background(
                                if (selected) {
                                    FreshaBlack
                                } else {
                                    Color.White
                                },
                            )
                            .border(
                                1.dp,
                                if (selected) {
                                    FreshaBlack
                                } else {
                                    FreshaBorder
                                },
                                shape,
                            )
                            .clickable(onClick = {
                                serviceGroup.value = label
                            })
                            .padding(horizontal = 12.dp, vertical = 7.dp),
                    color = onColor,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
