/*
 * Builds a single-choice media picker inside a lazy grid, where each item in the shared list
 * becomes a cropped square thumbnail. Video items get a play badge, and the chosen item gets a
 * border and a check badge. The caller owns both the item list and the current selection as
 * MutableState, so changes to either recompose the grid, and a tap hands the choice back out by
 * writing selected.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.ui.theme.GlColors

// One square cell per media item; tapping a cell toggles it as the selection.
internal fun LazyGridScope.MediaPickGridContent(
    items: MutableState<List<ChatMediaPickItem>>,
    selected: MutableState<ChatMediaPickItem?>,
) {
    // Cells are keyed by id so each one keeps its state with its item when the list changes; the
    // lazy grid rejects duplicate keys, so ids must be unique.
    items(
        items.value,
        key = { it.id },
    ) { item ->
        val isSel = selected.value?.id == item.id
        Box(
            Modifier
                .aspectRatio(1f)
                .clickable {
                    // Reads selected.value at tap time rather than the isSel captured during
                    // composition, so it acts on the current selection.
                    selected.value =
                        when {
                            // Tapping a different cell replaces the selection (A selected, tap B,
                            // B selected), and tapping the selected cell clears it to null, so at
                            // most one item is selected.
                            selected.value?.id != item.id -> item
                            else -> null
                        }
                }
                .then(
                    when {
                        isSel -> Modifier.border(3.dp, GlColors.Primary)
                        else -> Modifier
                    },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Crop fills the square cell, trimming the edges of non-square media.
            AsyncImage(
                model = item.uri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            when {
                // Padding before clip sets the margin from the corner, and the 2dp padding after
                // background keeps the arrow inside the dark circle.
                item.isVideo ->
                    Icon(
                        Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier =
                            Modifier
                                .align(Alignment.BottomStart)
                                .padding(6.dp)
                                .size(22.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.45f))
                                .padding(2.dp),
                        tint = Color.White,
                    )
            }
            when {
                // The check badge sits at the top end, clear of the video badge at the bottom
                // start.
                isSel ->
                    Icon(
                        Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.TopEnd).padding(6.dp),
                        tint = GlColors.Primary,
                    )
            }
        }
    }
}
