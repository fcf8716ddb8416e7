/*
 * Shows the start button's label from the busy flag: "Starting…" while it is true and "Start
 * tutor" otherwise.
 */
package com.qualeno.messenger.ui.education

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class StartButtonLabel(
    private val busyDelegate: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        Text(if (isBusy(busyDelegate)) "Starting…" else "Start tutor")
    }
}

/**
 * This is read during composition, so the label recomposes when the flag changes.
 */
private fun isBusy(s: MutableState<Boolean>): Boolean = s.value
