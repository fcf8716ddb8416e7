package com.qualeno.messenger.ui.social

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.data.api.RoomCategoryDto
import com.qualeno.messenger.ui.theme.GlColors

// Category tile of the public rooms screen: a tinted card with an icon or busy spinner,
// a title and a subtitle.
@Composable
private fun CategoryTile(
    dto: RoomCategoryDto,
    busy: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(14.dp)
    val tint = categoryTint(dto.key)
    // The gradient fades from a faint tint at the top to near-opaque white at the bottom.
    val bg = Brush.verticalGradient(
        listOf(tint.copy(alpha = 0.18f), Color.White.copy(alpha = 0.92f)),
    )
    // Clip comes before border and background so both, and the click ripple, follow the rounded
    // shape. The 0.88 ratio makes an 88dp-wide tile 100dp tall. Clicks are disabled while busy, so
    // the action cannot be started again before it finishes.
    Box(
        modifier = modifier
            .aspectRatio(0.88f)
            .clip(shape)
            .border(1.dp, tint.copy(alpha = 0.22f), shape)
            .background(bg)
            .clickable(enabled = !busy, onClick = onClick)
            .animateContentSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween pins the badge to the top and the text block to the bottom, whatever the
        // tile height.
        Column(
            Modifier.fillMaxSize().padding(8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            Surface(
                modifier = Modifier.size(32.dp),
                shape = RoundedCornerShape(10.dp),
                color = tint,
            ) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The spinner takes the icon's place inside the same 32dp badge, so the tile
                    // keeps its size while busy.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(14.dp),
                            strokeWidth = 2.dp,
                            color = Color.White,
                        )
                    } else {
                        // The icon has no content description because the title text below labels
                        // the tile.
                        Icon(
                            imageVector = categoryIcon(dto.iconKey, dto.key),
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
            // Both lines are capped at one line, so long text ellipsizes instead of overflowing
            // the fixed-ratio tile.
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = dto.title ?: "Category",
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    fontSize = 12.sp,
                    color = GlColors.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = dto.subtitle ?: "Free to read",
                    style = MaterialTheme.typography.labelSmall,
                    fontSize = 10.sp,
                    lineHeight = 12.sp,
                    color = GlColors.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
