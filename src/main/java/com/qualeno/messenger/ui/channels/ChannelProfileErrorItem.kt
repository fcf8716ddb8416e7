/*
 * Shows one lazy-list row with the given message in the theme's error color, with no retry or
 * dismiss control.
 */
package com.qualeno.messenger.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ChannelProfileErrorItem(text: String) {
    Text(text = text, color = MaterialTheme.colorScheme.error)
}
