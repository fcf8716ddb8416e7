/*
 * Supplies the row content of a video button: an 18dp icon with no content description, an 8dp
 * gap, then a text label.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class VideoButtonContent(private val uploading: MutableState<Boolean>) {
    @Composable
    operator fun invoke(it: RowScope) {
        Icon(
            Icons.Default.Videocam, null, Modifier.size(18.dp)
        )
        Spacer(Modifier.size(8.dp))
        // The label shows an ellipsis while serviceVenueGalleryToolsScreenLambda8(uploading)
        // returns true and Video otherwise; it is the only text, as the icon has no description.
        Text(if (serviceVenueGalleryToolsScreenLambda8(uploading)) "…" else "Video")
    }
}
