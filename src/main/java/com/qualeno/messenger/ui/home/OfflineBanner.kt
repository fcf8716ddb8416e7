/*
 * Draws a full-width strip in the soft warning colour with a centred message while the caller
 * passes true, and emits nothing otherwise, so the screen controls visibility.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.ui.theme.GlColors

/** Shows an offline notice when [visible] is true. */
@Composable
fun OfflineBanner(visible: Boolean, message: String = "You're offline — local tools still work.") {
    // Returning early adds no layout node, so a hidden banner takes no space and leaves no empty
    // padded strip.
    if (!visible) return
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(GlColors.WarningSoft)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Text uses the strong warning colour against the Box's soft warning background.
        Text(
            text = message,
            color = GlColors.Warning,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
