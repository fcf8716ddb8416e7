/*
 * Picks the retry label from lastFailKind. Only the exact string "save" gives "Retry save"; null
 * or any other value gives "Retry".
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.StatusPrivacySheetRetryLabel(
    lastFailKind: MutableState<String?>,
) {
    // The state is read inside this composable, so the text recomposes whenever lastFailKind
    // changes.
    Text(
        text = if (readLastFailKind(
                lastFailKind,
            ) == "save"
        ) {
            "Retry save"
        } else {
            "Retry"
        },
    )
}

private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value
