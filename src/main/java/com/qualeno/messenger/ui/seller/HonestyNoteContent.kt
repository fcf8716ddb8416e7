/*
 * Draws a padded, top-start column of three text lines about the seller's shop gallery: a bold
 * heading, a note and a hint about tile actions. Only the middle line depends on state: it reads
 * honesty, so any change to that MutableState recomposes the column with the new text.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class HonestyNoteContent(private val honesty: androidx.compose.runtime.MutableState<String?>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                "Shop Photo + Video → Services profile (max 12).",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // A null honesty value shows the fixed fallback sentence; any non-null string replaces
            // that sentence entirely.
            Text(
                honesty.value ?: "Shop gallery — seller only on QualeNo. Not Fresha / Google Drive / phone folders.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 6.dp),
            )
            Text(
                "First item is the public cover. Tap a tile to Set cover, reorder, or delete.",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
