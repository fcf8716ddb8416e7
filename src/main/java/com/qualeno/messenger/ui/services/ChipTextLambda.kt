/*
 * Remembers a composable that shows the chip label on one line, rebuilt only when the label
 * changes.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun servicesScreenChipTextLambda(chipLabel: String): @Composable () -> Unit = remember(chipLabel) {
    { Text(chipLabel, maxLines = 1) }
}
