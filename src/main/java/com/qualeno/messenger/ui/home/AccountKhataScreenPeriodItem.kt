/*
 * Semibold header naming the selected khata period, with one fixed label for each KhataPeriod
 * value.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun LazyItemScope.AccountKhataScreenPeriodItem(period: MutableState<KhataPeriod>) {
    Text(
        when (period.value) {
            KhataPeriod.Today -> "Today’s entries"
            KhataPeriod.Week  -> "Last 7 days"
            KhataPeriod.Month -> "Last 30 days"
            KhataPeriod.All   -> "All entries"
        },
        fontWeight = FontWeight.SemiBold
    )
}
