/*
 * Draws the inside of a my-list button row: a white heart icon, an 8 dp gap and a white label.
 * Both the icon and the label are read from a shared boolean state, so the row recomposes whenever
 * that state changes.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class TvMovieDetailListButtonContent(private val inList: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A filled heart means the item is in the list and an outlined heart means it is not. The
        // content description is null because the label next to it says the same thing.
        Icon(
            if (inList.value) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = null,
            tint = Color.White,
        )
        Spacer(Modifier.width(8.dp))
        Text(if (inList.value) "In My List" else "My List", color = Color.White)
    }
}
