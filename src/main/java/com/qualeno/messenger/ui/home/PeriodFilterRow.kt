/*
 * Renders a horizontally scrollable row of four period filter chips bound to one shared period
 * state. A chip is shown selected when the state equals its period. Clicking it runs a
 * SetKhataPeriodAction that writes that period into the state, which recomposes the row with the
 * new selection.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class PeriodFilterRow(
    private val period: MutableState<KhataPeriod>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            val items = listOf(
                KhataPeriod.Today to "Today",
                KhataPeriod.Week to "Week",
                KhataPeriod.Month to "Month",
                KhataPeriod.All to "All",
            )
            items.forEach { (p, label) ->
                FilterChip(
                    selected = period.value == p,
                    onClick = remember(p) { SetKhataPeriodAction(p, period) },
                    label = { PeriodChipLabel(label)() },
                )
            }
        }
    }
}
