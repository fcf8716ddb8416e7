package com.qualeno.messenger.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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

import java.util.Locale

@Composable
internal fun StatusTallStripItem(
    items: List<StatusFeedGroupDto>,
    index: Int,
    cardShape: RoundedCornerShape,
    onOpenGroup: () -> Unit,
    onLongPressGroup: (StatusFeedGroupDto) -> Unit,
) {
    // Throws if index is outside items; the caller must pass a valid position.
    val item = items[index]
    val user = item.user
    // The first status supplies the preview, so a group with no statuses shows only the plain
    // background.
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
        if (!previewMediaUrl.isNullOrBlank()) {
            AsyncImage(
                model = previewMediaUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Drawn only over an image, this darkens the lower part so the white name stays
            // readable.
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
            StatusAvatarRing(
                imageUrl = MediaUrlHelper.absolute(user?.avatarUrl),
                initial = user?.name?.take(1)?.uppercase(Locale.ROOT) ?: "?",
                segmentCount = item.statuses.size.coerceAtLeast(1),
                showLocalUnseen = item.hasUnseen == true,
                size = 40.dp,
            )
        }
        Text(
            text = user?.name?.ifBlank { "Contact" } ?: "Contact",
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(8.dp),
            color = Color.White,
            style = MaterialTheme.typography.labelMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
    }
}
