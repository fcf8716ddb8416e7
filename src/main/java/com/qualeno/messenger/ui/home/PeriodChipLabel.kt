/*
 * Shows a filter chip's label text as a composable function object that holds the string.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PeriodChipLabel(
    private val label: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(label)
    }
}
