/*
 * Shows the honesty string as small, muted text in a lazy-list item, using the theme's labelSmall
 * style and onSurfaceVariant colour.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class HonestyText(private val honesty: String) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(honesty, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
