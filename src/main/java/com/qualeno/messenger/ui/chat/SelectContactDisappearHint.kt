/*
 * Draws a hint as one lazy-list item: the given text in small, primary-coloured type with padding,
 * then a divider that separates it from the rows below.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.SelectContactDisappearHint(
    disappearHint: String,
) {
    Text(
        text = disappearHint,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
    )
    // The divider sits inside the same item as the text, so it scrolls with the hint.
    HorizontalDivider()
}
