/*
 * Renders the fixed text "Not accepting requests" as a Compose text label.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun NotAcceptingRequestsLabel() {
    Text(
        text = "Not accepting requests",
    )
}
