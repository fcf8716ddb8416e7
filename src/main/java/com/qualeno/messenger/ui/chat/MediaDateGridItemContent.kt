/*
 * Draws one cell of the chat media gallery grid, either a full-width date header or a square
 * rounded media tile. gridItemContent puts the single item in a one-element list and renders it at
 * index 0, adapting the callbacks so a null URL or a missing uuid never reaches the caller. A tile
 * loads its image from the resolved media URL, opens it on tap and hands over its message on long
 * press. Video tiles get a centred play badge, and a tile shows its own date only when allItems
 * has no header.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.MessageDto

/**
 * Holds the rows, callbacks and video flag so invoke can draw any one row by index; isVideo
 * applies to every media tile drawn.
 */
internal class MediaDateGridItemContent(
    private val items: List<GalleryGridItem>,
    private val onOpen: (String?) -> Unit,
    private val onOpenInChat: (MessageDto) -> Unit,
    private val isVideo: Boolean,
    private val allItems: List<GalleryGridItem>,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws IndexOutOfBoundsException for an index outside items; gridItemContent always
        // passes 0 on a one-element list.
        val item = items[index]
        // Headers and media tiles are drawn; any other kind of item leaves the cell empty.
        when (item) {
            is GalleryGridItem.Header -> {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    MediaDateHeaderLabel(item)
                }
            }
            is GalleryGridItem.Media -> {
                val message = item.message
                val url = MediaUrlHelper.absolute(message.mediaUrl)
                // Children stack in declaration order, so the gradient, play badge and date label
                // draw over the image; a null or blank URL disables both the tap and the long
                // press.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(6.dp))
                        .combinedClickable(
                            enabled = !url.isNullOrBlank(),
                            onClick = remember(url, onOpen) { { onOpen(url) } },
                            onLongClick = { onOpenInChat(message) },
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Crop fills the square tile, cutting off the parts of the image that don't
                    // fit its 1:1 ratio.
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    // Goes from clear at the top to 35% black at the bottom, under where the white
                    // date label sits.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.verticalGradient(
                                    listOf(Color.Transparent, Color.Black.copy(alpha = 0.35f)),
                                ),
                            ),
                    )
                    // The badge follows the flag passed in for the whole grid, not anything on the
                    // message itself.
                    if (isVideo) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.45f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Play",
                                modifier = Modifier.size(22.dp),
                                tint = Color.White,
                            )
                        }
                    }
                    // A blank subtitle counts as no date, so no label is drawn rather than an
                    // empty one.
                    val stamp = galleryDateSubtitle(message.createdAt)
                        .takeIf { it.isNotBlank() }
                    // The per-tile date is only shown when the grid has no date headers.
                    if (stamp != null && allItems.none { it is GalleryGridItem.Header }) {
                        Text(
                            text = stamp,
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(6.dp),
                            color = Color.White,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            else -> Unit
        }
    }
}

/**
 * One cell of the gallery's date grid: [item] drawn by [MediaDateGridItemContent], with [allItems]
 * (the whole grid) deciding whether tiles carry their own date.
 */
@Composable
internal fun LazyGridItemScope.gridItemContent(
    item: GalleryGridItem,
    isVideo: Boolean,
    onOpen: (String) -> Unit,
    onOpenInChat: (String) -> Unit,
    allItems: List<GalleryGridItem>,
) {
    // The adapters drop a null URL and a message whose uuid is null, so the caller's callbacks
    // only ever receive non-null strings.
    MediaDateGridItemContent(
        items = listOf(item),
        onOpen = { url -> url?.let(onOpen) },
        onOpenInChat = { message -> message.uuid?.let(onOpenInChat) },
        isVideo = isVideo,
        allItems = allItems,
    ).invoke(this, 0)
}
