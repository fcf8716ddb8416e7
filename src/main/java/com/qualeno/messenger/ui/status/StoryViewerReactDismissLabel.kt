/*
 * Supplies a "Dismiss" row label colored with the theme's errorContainer, so its color changes
 * with the active MaterialTheme.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val storyViewerReactDismissLabel: @Composable RowScope.() -> Unit = {
    Text(
        "Dismiss",
        color = MaterialTheme.colorScheme.errorContainer
    )
}
