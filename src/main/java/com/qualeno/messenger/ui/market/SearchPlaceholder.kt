/*
 * Draws a single-line, ellipsized hint before the inner content while the query is empty.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
private fun SearchPlaceholder(query: String, inner: @Composable () -> Unit) {
    if (query.isEmpty()) {
        Text(
            "Search products, shops…",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
    // inner runs whether or not the hint shows, and is emitted after it into the caller's layout.
    inner()
}
