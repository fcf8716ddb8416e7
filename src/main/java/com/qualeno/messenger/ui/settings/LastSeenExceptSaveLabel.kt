/*
 * Text for the last-seen exception save button: "Save" when idle; while busy it shows the message
 * state, or a fixed placeholder when that message is null.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.LastSeenExceptSaveLabel(
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    Text(
        if (lastSeenExceptBusy(busy)) (lastSeenExceptBusyHint(message) ?: "\u2026") else "Save",
    )
}

private fun lastSeenExceptBusy(s: MutableState<Boolean>): Boolean = s.value
private fun lastSeenExceptBusyHint(s: MutableState<String?>): String? = s.value
