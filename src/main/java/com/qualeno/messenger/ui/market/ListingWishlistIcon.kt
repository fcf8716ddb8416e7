/*
 * Draws the save icon as a filled heart in the primary color when wishlisted, and as an outlined
 * heart in onSurfaceVariant otherwise.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ListingWishlistIcon(wishlisted: MutableState<Boolean>) {
    // Reading the state here makes the icon recompose whenever wishlisted changes.
    val fav = wishlisted.value
    Icon(
        imageVector = if (fav) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
        contentDescription = "Save",
        tint = if (fav) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}
