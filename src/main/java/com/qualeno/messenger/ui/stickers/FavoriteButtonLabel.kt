/*
 * Labels the favorite toggle button from the pack's nullable favorite flag.
 */
package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.StickerPackDto

@Composable
internal fun RowScope.FavoriteButtonLabel(pack: StickerPackDto) {
    // Only an explicit true reads "Unfavorite"; false or null reads "Favorite".
    Text(if (pack.isFavorite == true) "Unfavorite" else "Favorite")
}
