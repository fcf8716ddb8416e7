/*
 * Draws a heart icon for a public room row, picking both the glyph and its tint from the same
 * favorited check.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.qualeno.messenger.data.api.PublicRoomDto

// Filled heart when the room is favorited, outlined heart otherwise.
@Composable
internal fun RoomRowFavoriteIcon(room: PublicRoomDto) {
            // Comparing with true means any value other than true, including null if the field
            // allows it, gives the outline in the theme's onSurfaceVariant colour; the fixed pink
            // tint appears only for true.
            Icon(
                imageVector = if (room.favorited == true) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                contentDescription = "Favorite",
                tint = if (room.favorited == true) Color(0xFFB85C6E)
                    else MaterialTheme.colorScheme.onSurfaceVariant,
            )
}
