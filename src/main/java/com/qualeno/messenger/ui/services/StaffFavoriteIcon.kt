/*
 * Draws a heart icon for a staff entry: filled and in the primary colour when the entry is
 * favourited, outlined and in the muted surface colour otherwise.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.BusinessDto

class StaffFavoriteIcon(
    private val staff: BusinessDto,
) {
    @Composable
    fun Content() {
        // A null isFavorited counts as not favourited, for both the icon and the tint.
        Icon(
            if (staff.isFavorited == true) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = "Favorite",
            tint = if (staff.isFavorited == true) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}
