/*
 * Supplies a "Retry" row label colored with the theme's errorContainer, so its color changes with
 * the active MaterialTheme.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val storyViewerReactRetryLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Retry",
        color = MaterialTheme.colorScheme.errorContainer
    )
}
