/*
 * Renders a rank number as an English ordinal label.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class RankLabel(
    private val rank: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            when {
                // Checked first so that 11, 12, 13 and 112 get "th", while 21 gives "21st" and 102
                // gives "102nd".
                rank % 100 in 11..13 -> "${rank}th"
                rank % 10 == 1 -> "${rank}st"
                rank % 10 == 2 -> "${rank}nd"
                rank % 10 == 3 -> "${rank}rd"
                else -> "${rank}th"
            },
        )
    }
}
