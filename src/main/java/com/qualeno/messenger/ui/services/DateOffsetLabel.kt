/*
 * Composable label for a date option, chosen by its day offset.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class DateOffsetLabel(
    private val offset: Int,
    private val d: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            if (offset == 0) {
                "Today"
            } else {
                // Keeps the final five characters, so a shorter string is shown whole.
                d.takeLast(5)
            },
        )
    }
}
