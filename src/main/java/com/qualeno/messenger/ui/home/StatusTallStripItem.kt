/*
 * Draws the 110 by 168 dp cards of a horizontal lazy status strip. The class's Content draws the
 * user's own card from values held in its constructor fields, and the top-level function draws one
 * contact group's card read from items at index. Both build a clipped Box that stacks a cropped
 * preview image, a darkening gradient, an avatar ring at the top start and a label at the bottom
 * start, so later children draw over earlier ones.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.qualeno.messenger.data.MediaUrlHelper
import com.qualeno.messenger.data.api.StatusFeedGroupDto
import com.qualeno.messenger.ui.status.StatusAvatarRing
import com.qualeno.messenger.ui.theme.GlColors
import java.util.Locale

/**
 * First card of the tall status strip: the user's own status preview, or an
 * "Add status" prompt when there is none.
 */
internal class StatusTallStripItem(
    private val cardShape: RoundedCornerShape,
    private val onAddOrOpenMine: () -> Unit,
    private val myPreviewUrl: String?,
    private val hasMyStatus: Boolean,
    private val mySegmentCount: Int,
) {
    /**
     * As a LazyItemScope extension, Content can only be called from inside a lazy list item block,
     * though it uses no scope members itself.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Clip comes before background and clickable, so the surfaceVariant fill and the click
        // ripple both follow cardShape instead of the plain rectangle.
        val modifier = Modifier
            .width(110.dp)
            .height(168.dp)
            .clip(cardShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onAddOrOpenMine)
        Box(modifier = modifier) {
            // A null, empty or whitespace-only URL skips the image and falls through to the plain
            // surface band below.
            if (!myPreviewUrl.isNullOrBlank()) {
                AsyncImage(
                    model = myPreviewUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
                // Goes from transparent at the top to 55% black at the bottom, so the white label
                // near the bottom stays readable over any photo.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f)),
                            ),
                        ),
                )
            } else {
                // With no preview, a 100 dp surface band sits at the Box's default top-start
                // position and takes the image's place.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(100.dp)
                        .background(MaterialTheme.colorScheme.surface),
                )
            }

            // The ring reuses myPreviewUrl as its avatar and is always drawn as unseen;
            // hasMyStatus can be true while the URL is blank.
            if (hasMyStatus) {
                Box(modifier = Modifier.padding(6.dp).align(Alignment.TopStart)) {
                    StatusAvatarRing(
                        avatarUrl = myPreviewUrl,
                        initial = "Me",
                        segmentCount = mySegmentCount,
                        unseen = true,
                        size = 40.dp,
                    )
                }
            }
            // The plus badge is drawn in both states, and its top edge sits 8 + 36 = 44 dp above
            // the card's bottom.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(8.dp)
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(GlColors.Progress),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Add,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(22.dp),
                )
            }
            // A 48 dp bottom padding keeps the label 4 dp above the 44 dp badge. The label is
            // white over a photo and onSurface otherwise.
            Text(
                text = if (hasMyStatus) "My status" else "Add status",
                style = MaterialTheme.typography.labelMedium,
                color = if (!myPreviewUrl.isNullOrBlank()) Color.White else MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 8.dp, end = 8.dp, bottom = 48.dp),
            )
        }
    }
}

/**
 * A tap calls onOpenGroup, and a long press passes this same group to onLongPressGroup. An index
 * outside items throws.
 */
@Composable
internal fun StatusTallStripItem(
    items: List<StatusFeedGroupDto>,
    index: Int,
    cardShape: RoundedCornerShape,
    onOpenGroup: () -> Unit,
    onLongPressGroup: (StatusFeedGroupDto) -> Unit,
) {
    val item = items[index]
    val user = item.user
    // The first status supplies the preview. With an empty statuses list this is null, so no image
    // is drawn.
    val latest = item.statuses.firstOrNull()
    val previewMediaUrl = latest?.let { MediaUrlHelper.absolute(it.mediaUrl) }
    Box(
        modifier = Modifier
            .width(110.dp)
            .height(168.dp)
            .clip(cardShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .combinedClickable(
                onClick = onOpenGroup,
                onLongClick = { onLongPressGroup(item) },
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Unlike the own-status card, a missing preview leaves the bare surfaceVariant background
        // with no placeholder band.
        if (!previewMediaUrl.isNullOrBlank()) {
            AsyncImage(
                model = previewMediaUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f)),
                        ),
                    ),
            )
        }
        Box(modifier = Modifier.padding(6.dp).align(Alignment.TopStart)) {
            // Locale.ROOT makes the uppercasing the same on every device locale. A null user or
            // name gives "?", but an empty name gives "" because take(1) returns an empty string,
            // not null. With no statuses the ring still shows one segment, and a null hasUnseen
            // counts as seen.
            StatusAvatarRing(
                avatarUrl = MediaUrlHelper.absolute(user?.avatarUrl),
                initial = user?.name?.take(1)?.uppercase(Locale.ROOT) ?: "?",
                segmentCount = item.statuses.size.coerceAtLeast(1),
                unseen = item.hasUnseen == true,
                size = 40.dp,
            )
        }
        // Falls back to "Contact" when the user or name is null or the name is blank, and is cut
        // with an ellipsis after two lines.
        Text(
            text = user?.name?.ifBlank { "Contact" } ?: "Contact",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp),
            color = if (!previewMediaUrl.isNullOrBlank()) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
