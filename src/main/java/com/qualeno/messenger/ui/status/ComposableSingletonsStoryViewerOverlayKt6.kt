/*
 * Supplies one reusable "Retry" row label colored with the theme's errorContainer, read from
 * MaterialTheme each time it composes.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val storyViewerOverlayLambda6: @Composable RowScope.() -> Unit = {
    Text(
        "Retry",
        color = MaterialTheme.colorScheme.errorContainer
    )
}
