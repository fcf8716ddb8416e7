/*
 * Renders a "Dismiss" row label whose color comes from a fixed Long passed to Color, so it ignores
 * the theme.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val storyViewerReplyDismissLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Dismiss", color = androidx.compose.ui.graphics.Color(4294959234L))
}
