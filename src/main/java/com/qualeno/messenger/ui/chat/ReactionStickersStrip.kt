package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * One row of the built-in stickers ([BUILTIN_STICKERS]); a tap hands the sticker to [onPick].
 * With [focusInSearchLabel] a label says the row is an alternative to the search below it.
 */
@Composable
internal fun ReactionStickersStrip(onPick: (String) -> Unit, focusInSearchLabel: Boolean) {
    Column {
        if (focusInSearchLabel) {
            Text("Or send a sticker", style = MaterialTheme.typography.labelSmall)
        }
        LazyRow {
            items(BUILTIN_STICKERS) { emoji ->
                Text(
                    emoji,
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier.clickable { onPick(emoji) }.padding(6.dp),
                )
            }
        }
    }
}
