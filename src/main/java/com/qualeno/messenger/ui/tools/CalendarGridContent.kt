/*
 * Fills a lazy grid with one calendar cell per entry of cells: a null entry is a blank spacer, and
 * a string is a day key. Each day cell shows the number after the key's last '-'. A cell is
 * highlighted when its key equals the shared selected state, and it shows a dot when counts holds
 * a positive value for it. Clicks go through SelectCellAction.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class CalendarGridContent(
    private val cells: List<String?>,
    private val selected: MutableState<String?>,
    private val counts: Map<String, Int>
) : (LazyGridScope) -> Unit {
    override fun invoke(grid: LazyGridScope) {
        val cells = cells
        val selected = selected
        val counts = counts
        // No keys are given, so items are identified by position, and every cell shares one null
        // content type. Label example: a key ending in "-07" shows "7", because toIntOrNull drops
        // the zero; a non-numeric tail shows nothing.
        grid.items(items = cells, key = null, contentType = NullContentType) { cell ->
                // Day label is the number after the last '-' of the cell key; empty cells show nothing.
                val day = cell?.substringAfterLast('-')?.toIntOrNull()?.toString() ?: ""
                // Spacers stay transparent, the selected day takes the primary colour, and other
                // days take a half-transparent surface variant.
                val bg = when {
                    cell == null -> Color.Transparent
                    cell == calendarSelection(selected) -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                }
                // Blank cells get no click handler. remember(cell) keeps one SelectCellAction per
                // key across recompositions.
                val clickMod = if (cell != null) Modifier.clickable(onClick = remember(cell) { SelectCellAction(cell, selected) }) else Modifier
                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(bg)
                        .then(clickMod),
                    contentAlignment = Alignment.Center
                ) {
                    if (cell != null) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // onPrimary keeps the number readable on the selected cell's primary
                            // background.
                            val textColor = if (cell == calendarSelection(selected)) {
                                MaterialTheme.colorScheme.onPrimary
                            } else {
                                MaterialTheme.colorScheme.onSurface
                            }
                            Text(day, color = textColor, fontSize = 12.sp)
                            // A day missing from counts is treated as zero and gets no dot.
                            if ((counts[cell] ?: 0) > 0) {
                                // The dot switches colour on the selected cell for the same
                                // contrast.
                                val dotColor = if (cell == calendarSelection(selected)) {
                                    MaterialTheme.colorScheme.onPrimary
                                } else {
                                    MaterialTheme.colorScheme.primary
                                }
                                Box(
                                    modifier = Modifier
                                        .padding(top = 2.dp)
                                        .size(4.dp)
                                        .clip(RoundedCornerShape(2.dp))
                                        .background(dotColor)
                                )
                            }
                        }
                    }
                }
            }
    }
}

/**
 * Reading value during composition subscribes each cell to selected, so a selection change redraws
 * the cells.
 */
private fun calendarSelection(selected: MutableState<String?>): String? = selected.value
