/*
 * Renders the given sort text as a single-line label at 12 sp and leaves overflow handling at the
 * Text default.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class SortLabel(
    val sortLabel: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = sortLabel,
            fontSize = 12.sp,
            maxLines = 1,
        )
    }
}
