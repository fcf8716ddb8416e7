/*
 * A plain "Dismiss" label for any RowScope content slot, using default Text styling.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val storyViewerOverlayLambda9: @Composable RowScope.() -> Unit = {
    Text("Dismiss")
}
