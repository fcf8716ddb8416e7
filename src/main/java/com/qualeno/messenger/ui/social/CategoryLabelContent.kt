/*
 * Compose content for one category key; replaceFirstChar changes only the leading character, so
 * "music" shows as "Music" and the rest stays untouched.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Category label with its first letter upper-cased.
private class CategoryLabelContent(private val key: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            key.replaceFirstChar { it.uppercase() },
        )
    }
}
