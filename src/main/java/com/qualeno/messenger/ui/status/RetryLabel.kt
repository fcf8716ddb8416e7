/*
 * Retry button text keyed on the kind strings RetryFailedAction dispatches on. audio, cover and
 * post get specific wording, and anything else, including null, shows plain retry.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.RetryLabel(lastFailKind: MutableState<String?>) {
    Text(
        when (readLastFailKind(lastFailKind)) {
            "audio" -> "Retry pick audio"
            "cover" -> "Retry pick cover"
            "post" -> "Retry post"
            else -> "Retry"
        },
    )
}

private fun readLastFailKind(lastFailKind: MutableState<String?>): String? = lastFailKind.value
