/*
 * Shows the selected period's income and expense totals side by side as two stat cards. Each card
 * is labelled with the period name, and the cards get success and danger tints.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors

private class PeriodSummaryRow(
    private val periodLabel: String,
    private val periodIncome: Double,
    private val periodExpense: Double,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A weight of 1 on both cards splits the width left after the 8 dp gap evenly between
            // them.
            KhataStatCard(
                label = "$periodLabel income",
                value = formatAed(periodIncome),
                tint = GlColors.Success,
                modifier = Modifier.weight(1f),
            )
            KhataStatCard(
                label = "$periodLabel expense",
                value = formatAed(periodExpense),
                tint = GlColors.Danger,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
