package com.qualeno.messenger.ui.social

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.BusinessCenter
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material.icons.filled.ChatBubbleOutline
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.FmdGood
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Interests
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.LocalFlorist
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.PrecisionManufacturing
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material.icons.outlined.Storefront
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Height grows by 66.dp per entry in CategoryTabs, so 5 entries give 330.dp and adding a tab makes
 * this taller.
 */
private val TabHeight = CategoryTabs.size * 66.dp

/**
 * Keys are lowercased first, so "Gaming" and "gaming" match. A null or unknown key falls back to
 * GlColors.primary, the same colour as "trending" and "for_you". This key set should stay in step
 * with categoryIcon and categorySubtitle.
 */
private fun categoryTint(key: String?): Color =
    when (key?.lowercase()) {
        "trending" -> GlColors.primary
        "for_you" -> GlColors.primary
        "dating" -> Color(0xFFB86A4A)
        "gaming" -> Color(0xFF6B4FA0)
        "jobs" -> Color(0xFF3A6FCF)
        "business" -> Color(0xFF2F7A5A)
        "trade" -> Color(0xFF1F6B5A)
        "social" -> Color(0xFF2F6F8F)
        "creators" -> Color(0xFFB05A3C)
        "sports" -> Color(0xFFC46B12)
        "faith" -> Color(0xFF5A8A62)
        "education" -> Color(0xFF2F7A8F)
        "support" -> Color(0xFF5A6570)
        "women" -> Color(0xFFA85A78)
        "city" -> Color(0xFF4A6F8C)
        "industry" -> Color(0xFFB0862E)
        "marriage" -> Color(0xFFA84E62)
        else -> GlColors.primary
    }

@Composable
private fun PublicRoomsCategoryCard(
    entry: ScrollerCategory,
    selected: Boolean,
    count: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Color.copy(alpha = ...) replaces alpha rather than multiplying it. Every later
    // tint.copy(alpha = x) below therefore ends at exactly x, not x * 0.92.
    val tint = categoryTint(entry.key).copy(alpha = 0.92f)
    // Selection changes only the card's background alpha (0.2 to 0.35) and border alpha (0.35 to
    // 0.8). Size and layout stay the same, so selecting a card does not shift the grid.
    GlassCard(
        modifier = modifier,
        tint = tint,
        paddingVertical = 12.dp,
        onClick = onClick,
        backgroundAlpha = if (selected) 0.35f else 0.2f,
        borderAlpha = if (selected) 0.8f else 0.35f,
    ) {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // clip comes before background so the gradient follows the 16.dp corners. The
                // border repeats the same shape so its outline lines up with the clipped fill.
                Box(
                    modifier =
                        Modifier
                            .size(56.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        tint.copy(alpha = 0.34f),
                                        GlColors.primary.copy(alpha = 0.18f),
                                    ),
                                ),
                            ).border(
                                1.dp,
                                tint.copy(alpha = 0.5f),
                                RoundedCornerShape(16.dp),
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The category label doubles as the accessibility description, because the
                    // tile has no text of its own.
                    Icon(
                        imageVector = categoryIcon(entry.key),
                        contentDescription = entry.label,
                        tint = tint,
                        modifier = Modifier.size(26.dp),
                    )
                }
                Column(modifier = Modifier.padding(start = 10.dp)) {
                    Text(
                        entry.label,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = Color.White,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Row(
                        modifier = Modifier,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            categorySubtitle(entry.key),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.7f),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // A 999.dp corner radius is clamped to half the height, which gives a pill
                // whatever the text length. padding comes last so it sits inside the tinted
                // background.
                Box(
                    modifier =
                        Modifier
                            .clip(RoundedCornerShape(999.dp))
                            .border(
                                1.dp,
                                tint.copy(alpha = 0.3f),
                                RoundedCornerShape(999.dp),
                            ).background(tint.copy(alpha = 0.15f))
                            .padding(horizontal = 10.dp, vertical = 6.dp),
                ) {
                    Text(
                        "$count rooms",
                        style = MaterialTheme.typography.labelSmall,
                        color = tint.copy(alpha = 0.95f),
                    )
                }
                Icon(
                    imageVector = Icons.Default.ArrowForward,
                    contentDescription = "go",
                    tint = tint,
                    modifier = Modifier.padding(end = 2.dp),
                )
            }
        }
    }
}

@Composable
private fun RoomRow(
    dto: PublicRoomDto,
    busy: Boolean,
    showSerial: Boolean,
    onOpen: () -> Unit,
    onToggleFav: () -> Unit,
    onSetSerial: () -> Unit,
    onReport: () -> Unit = {},
) {
    // Only an explicit true counts as frozen. A null isFrozen is treated as an open room.
    val frozen = dto.isFrozen == true
    val rowShape = RoundedCornerShape(12.dp)
    // The whole row stops responding to taps while busy or frozen. clip precedes clickable so the
    // ripple stays inside the rounded shape. The report and bookmark buttons further down keep
    // their own handlers and stay tappable.
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(rowShape)
                .clickable(enabled = !busy && !frozen, onClick = onOpen),
        shape = rowShape,
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Favorited rooms show their position badge, which opens the serial editor.
            if (showSerial || dto.favorited == true) {
                // A missing favoritePosition becomes 0. Any value of 0 or below shows the lock
                // icon instead of a number, so only positions from 1 upward are printed.
                val pos = dto.favoritePosition ?: 0
                Surface(
                    modifier =
                        Modifier
                            .size(36.dp)
                            .clickable(onClick = onSetSerial),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        if (pos > 0) {
                            Text(
                                "$pos",
                                color = MaterialTheme.colorScheme.onPrimary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        } else {
                            Icon(
                                Icons.Default.Lock,
                                contentDescription = "serial",
                                tint = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            } else {
                // Only this non-favorite badge shows the busy spinner. A favorited row keeps its
                // position badge even while busy.
                Surface(
                    modifier = Modifier.size(36.dp),
                    shape = CircleShape,
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.85f),
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        if (busy) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Icon(
                                Icons.Default.Forum,
                                contentDescription = "open",
                                tint = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier.size(16.dp),
                            )
                        }
                    }
                }
            }

            // weight(1f) gives the text column all leftover width. This pushes the report and
            // bookmark buttons to the end, and the long titles ellipsize instead of wrapping.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    dto.title ?: "Room",
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Frozen replaces the server subtitle entirely. Otherwise a null subtitle falls
                // back to "Free to read".
                val sub =
                    if (frozen) {
                        "Frozen · safety review"
                    } else {
                        dto.subtitle ?: "Free to read"
                    }
                Text(
                    sub,
                    color =
                        if (frozen) {
                            MaterialTheme.colorScheme.error
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Heat is hidden when null, blank or frozen. Matching is case-insensitive.
                    // Values other than hot/warm are still shown, in the neutral colour.
                    val heat = dto.traffic?.heat
                    if (!heat.isNullOrBlank() && !frozen) {
                        val heatColor =
                            when (heat.lowercase()) {
                                "hot" -> Color(0xFFE85D4C)
                                "warm" -> Color(0xFFC49A3C)
                                else -> MaterialTheme.colorScheme.onSurfaceVariant
                            }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.LocalFireDepartment,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = heatColor,
                            )
                            // The leading space separates the label from the flame icon, and the
                            // first letter is capitalised: "warm" becomes " Warm".
                            Text(
                                " ${heat.replaceFirstChar { c -> c.uppercase() }}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    // A null count becomes 0, and zero or negative counts are hidden, as is any
                    // count on a frozen room.
                    val online = dto.traffic?.onlineNow ?: 0
                    if (online > 0 && !frozen) {
                        Text(
                            "$online online",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Unlike heat and online count, the joined, unread and premium markers below
                    // are still shown on frozen rooms.
                    if (dto.joined == true) {
                        Text(
                            "Joined",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    val unread = dto.unreadCount ?: 0
                    if (unread > 0) {
                        // Above 99 the label drops the word "new": 150 shows "99+", while 5 shows
                        // "5 new".
                        Text(
                            if (unread > 99) "99+" else "$unread new",
                            color = MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    if (dto.requiresPremiumSend == true) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Default.WorkspacePremium,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Text(
                                " Premium",
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
            // onReport defaults to a no-op, so callers that do not pass it get a report button
            // that does nothing.
            IconButton(
                onClick = onReport,
                modifier = Modifier.size(36.dp),
            ) {
                Icon(
                    Icons.Default.Flag,
                    contentDescription = "report",
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Bookmark state reads dto.favorited, so the icon only flips once the caller supplies
            // an updated dto.
            IconButton(
                onClick = onToggleFav,
                modifier = Modifier.size(40.dp),
            ) {
                Icon(
                    if (dto.favorited == true) Icons.Default.Bookmark else Icons.Default.BookmarkBorder,
                    contentDescription = "fav",
                    tint = if (dto.favorited == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Keys are lowercased like in categoryTint. "jobs" and "women" share the Groups icon, and null or
 * unknown keys get Forum.
 */
private fun categoryIcon(key: String?): ImageVector {
    return when (key?.lowercase()) {
        "trending" -> Icons.Default.TrendingUp
        "for_you" -> Icons.Default.Inventory
        "dating" -> Icons.Default.Interests
        "gaming" -> Icons.Default.SportsEsports
        "jobs" -> Icons.Default.Groups
        "business" -> Icons.Default.BusinessCenter
        "trade" -> Icons.Outlined.Storefront
        "social" -> Icons.Default.Forum
        "creators" -> Icons.Default.Celebration
        "sports" -> Icons.Default.Tag
        "faith" -> Icons.Default.FmdGood
        "education" -> Icons.Default.School
        "support" -> Icons.Default.ChatBubbleOutline
        "women" -> Icons.Default.Groups
        "city" -> Icons.Default.Map
        "industry" -> Icons.Default.PrecisionManufacturing
        "marriage" -> Icons.Default.LocalFlorist
        else -> Icons.Default.Forum
    }
}

/**
 * Only some keys have their own line. Every other key, including null, gets the generic subtitle.
 */
private fun categorySubtitle(key: String?): String =
    when (key?.lowercase()) {
        "trending" -> "Hot public rooms around the network"
        "for_you" -> "Favorites and picks tuned for your use"
        "jobs" -> "Recruiters, jobs, and career rooms"
        "creators" -> "Creators, ecosystems, and discovery"
        "faith" -> "Faith, reflection, and local community"
        "industry" -> "Industry-focused rooms"
        else -> "Public rooms in this category"
    }
