/*
 * Stores a lazy-list item lambda that shows a short hint about unmuting and local-only muting, in
 * small label type.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object MutedUpdatesInfo {
    /**
     * Typography and color are read from MaterialTheme during composition, so the hint follows
     * whichever theme wraps the list; 16dp side padding lines it up with indented list content.
     */
    val content: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Long-press to unmute · muted on this device · not Meta Status mute sync",
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 2.dp
            ),
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
