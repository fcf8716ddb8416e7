/*
 * Draws a tappable "Find channels" text row that hands the tap to the caller through
 * onOpenChannels.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A row that opens the channel directory. */
@Composable
fun FindChannelsRow(onOpenChannels: () -> Unit) {
    // The click handler is set before the padding, so the padded area around the text also counts
    // as a tap.
    Text(
        "Find channels",
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpenChannels).padding(horizontal = 16.dp, vertical = 12.dp),
    )
}
