package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class RankLabel(
    private val rank: Int,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            when (rank) {
                1 -> "1st"
                2 -> "2nd"
                3 -> "3rd"
                else -> "${rank}th"
            },
        )
    }
}
