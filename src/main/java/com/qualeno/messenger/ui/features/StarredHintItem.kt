/*
 * Shows a small hint line above starred rows, with one wording for the whole list and another for
 * a single chat.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.StarredHintItem(conversationUuid: String?) {
    // A null or blank conversation UUID selects the general wording. Any other value means the
    // list is limited to one chat.
    val hint =
        if (conversationUuid.isNullOrBlank()) {
            "Tap a row to jump to that message in chat. Use the star to unstar anytime."
        } else {
            "Starred in this chat only. Tap to jump · star to unstar (same as bubble Star)."
        }
    Text(
        hint,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(vertical = 4.dp),
    )
}
