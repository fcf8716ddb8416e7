/*
 * Renders the fixed text "Reject" as a Compose text label.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RejectButtonLabel() {
    Text(
        text = "Reject",
    )
}
