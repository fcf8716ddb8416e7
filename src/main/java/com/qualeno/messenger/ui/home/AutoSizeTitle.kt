package com.qualeno.messenger.ui.home

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * One-line top-bar title that shrinks its font step by step (down to 60%) until the text fits.
 */
@Composable
internal fun AutoSizeTitle(text: String) {
    val base = MaterialTheme.typography.titleLarge
    var scale by remember(text) { mutableFloatStateOf(1f) }
    Text(
        text,
        maxLines = 1,
        softWrap = false,
        style = base.copy(fontSize = base.fontSize * scale),
        onTextLayout = { layout ->
            if (layout.hasVisualOverflow && scale > 0.6f) scale *= 0.9f
        },
    )
}
