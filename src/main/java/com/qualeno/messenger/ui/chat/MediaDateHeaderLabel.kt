/*
 * Draws a gallery date header as a full-width, semi-bold small title in the theme's primary color.
 * It has more space above it than below, so the header sits closer to the media it introduces.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun MediaDateHeaderLabel(item: GalleryGridItem) {
    // The cast throws ClassCastException for a Media item, so callers must pass only Header items.
    val label = (item as GalleryGridItem.Header).label
    val typography = MaterialTheme.typography
    val primary = MaterialTheme.colorScheme.primary
    Text(
        label,
        style = typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = primary,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp, top = 12.dp, bottom = 6.dp),
    )
}
