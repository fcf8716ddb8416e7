/*
 * Builds a retry button label that reads busy.value inside the composable lambda, so it shows
 * "Retrying…" while busy and "Retry" otherwise.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun retryButtonLabel(busy: MutableState<Boolean>): @Composable RowScope.() -> Unit = {
    Text(if (busy.value) "Retrying…" else "Retry")
}
