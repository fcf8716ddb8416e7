/*
 * Renders the retry button's text inside a row, choosing the wording from the soft-warning and
 * error states.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RetryLabel(
    private val softWarn: androidx.compose.runtime.MutableState<String?>,
    private val error: androidx.compose.runtime.MutableState<String?>,
) {
    /**
     * Shows "Retry search" only when a soft warning is set and no error is, so any error yields
     * plain "Retry".
     */
    @Composable
    fun RowScope.invoke() { Text(
        if (softWarn.readSoftWarn() != null && error.readError() == null) "Retry search"
        else "Retry",
    ) }
}

private fun androidx.compose.runtime.MutableState<String?>.readSoftWarn(): String? = value

private fun androidx.compose.runtime.MutableState<String?>.readError(): String? = value
