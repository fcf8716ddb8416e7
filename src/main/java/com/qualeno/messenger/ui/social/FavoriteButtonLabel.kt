/*
 * Renders the label of a favorite button from the room's favorited flag.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.api.PublicRoomDto

private class FavoriteButtonLabel(
    private val room: PublicRoomDto,
) {

    @Composable
    operator fun invoke(receiver: RowScope) {
        // A null flag counts as not favorited, so the label reads "Add".
        Text(if (room.favorited == true) "Keep" else "Add")
    }
}
