/*
 * Renders one muted subtitle line in the calls list, with its text fixed when the object is built.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CallsTabSubtitleItem(
    private val text: String,
) {
    /**
     * Its 16dp horizontal padding matches the error row, so both line up in the list.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Subtitle text; no line limit, so it wraps freely.
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp)
        )
    }
}
