/*
 * Sets the retry button text from the last failure kind so that it matches what RetryAction does:
 * resend for "post", record again for "short", and a generic retry otherwise.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.RetryButtonLabel(lastFailKind: MutableState<String?>) {
    Text(
        when (readLastFailKind(lastFailKind)) {
            "post" -> "Retry post"
            "short" -> "Record again"
            else -> "Retry"
        }
    )
}

private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value
