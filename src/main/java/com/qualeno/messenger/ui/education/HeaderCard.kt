/*
 * Draws the fixed introduction card at the top of the education grid. It stacks a title, a short
 * description and a small disclaimer in a column on a lightly tinted, rounded background.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Needs a LazyGridItemScope receiver, so callers invoke it from inside a lazy grid item block. The
 * body itself does not use that scope.
 */
@Composable
internal fun LazyGridItemScope.HeaderCard(cPrimary: Color) {
    // Modifier order matters here. clip comes before background, so the 8% tint is cut to the 16
    // dp corners. padding comes last, so it insets the text inside the tinted area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(cPrimary.copy(alpha = 0.08f))
            .padding(horizontal = 16.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Education AI",
            color = GlColors.onSurface,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        // The spacers set the gaps: 6 dp under the title and 10 dp above the disclaimer.
        Spacer(Modifier.height(6.dp))
        Text(
            text = "Ask, practice, and learn with subject AI tutors.",
            color = GlColors.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(10.dp))
        // A fixed 14 sp line height keeps the small disclaimer compact when it wraps.
        Text(
            text = "AI can make mistakes — verify with your teacher. Not affiliated with Coursera.",
            color = GlColors.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            lineHeight = 14.sp,
        )
    }
}
