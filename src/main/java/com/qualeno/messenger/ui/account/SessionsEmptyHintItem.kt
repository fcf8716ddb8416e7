/*
 * Renders one small text item in a muted colour for a lazy list, taking its words from
 * sessionsEmptyHint.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SessionsEmptyHintItem(
    private val sessionsEmptyHint: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // A null hint falls back to the default sentence. Because .value is read during
        // composition, the item is redrawn when the hint changes.
        Text(
            sessionsEmptyHint.value ?: "No sessions listed yet.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
