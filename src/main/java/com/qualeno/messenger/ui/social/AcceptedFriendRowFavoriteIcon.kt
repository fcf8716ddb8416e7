/*
 * Draws the favorite star for a friendship row, choosing the glyph and the color from the same
 * flag, so a filled star is always tinted with the primary color.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.FriendshipDto

internal class AcceptedFriendRowFavoriteIcon(
    private val row: FriendshipDto,
) {
    @Composable
    operator fun invoke() {
        val icon =
            if (row.isFavorite == true) {
                Icons.Filled.Star
            } else {
                Icons.Outlined.StarOutline
            }
        val tint =
            if (row.isFavorite == true) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            }
        // The label stays "Favorite" in both states.
        Icon(
            imageVector = icon,
            contentDescription = "Favorite",
            tint = tint,
        )
    }
}
