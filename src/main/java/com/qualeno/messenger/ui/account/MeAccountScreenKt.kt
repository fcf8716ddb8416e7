/*
 * Two small card composables for the account screen, each drawn as a Surface with rounded corners
 * and a fixed width and filled with a translucent tint of the theme's surfaceVariant color.
 * ToolsPerfCard shows a large value over a muted label and has no interaction. HowToTipCard stacks
 * an icon, a title and a short body, and calls its onClick lambda when tapped. Neither card holds
 * state, so each renders only from its parameters.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ToolsPerfCard(label: String, value: String) {
    val shape = RoundedCornerShape(12.dp)
    // The fill is derived from the theme, so it follows light and dark schemes, and the 0.55 alpha
    // lets whatever is behind the card show through.
    val fill = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
    Surface(
        modifier = Modifier.width(128.dp),
        shape = shape,
        color = fill,
    ) {
        Column(
            Modifier.padding(horizontal = 12.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The value comes before the label and uses a larger style, so the number reads first.
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(4.dp))
            Text(
                label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
internal fun HowToTipCard(
    title: String,
    body: String,
    icon: ImageVector,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    // This fill is slightly more opaque than the performance card's 0.55, so tip cards stand out a
    // little more.
    val fill = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.65f)
    Surface(
        modifier = Modifier
            .width(172.dp)
            .clickable(onClick = onClick),
        shape = shape,
        color = fill,
        tonalElevation = 1.dp,
    ) {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This is a fixed ARGB color, not taken from the color scheme, so the icon keeps the
            // same tint in every theme.
            val iconTint = Color(0xFF00A884)
            Icon(
                icon,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = iconTint,
            )
            Spacer(Modifier.height(8.dp))
            Text(title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(2.dp))
            // maxLines = 2 caps the body at two lines, and longer text is cut off, which keeps tip
            // cards of equal width at similar heights.
            Text(
                body,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
            )
        }
    }
}
