/*
 * Picks the save label from busy: "Saving…" (one ellipsis character) while it is true, otherwise
 * "Save".
 */
package com.qualeno.messenger.ui.status

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.StatusPrivacySheetSaveButtonLabel(
    busy: MutableState<Boolean>,
) {
    // Reading busy.value here subscribes this composable, so the label switches as soon as busy
    // changes.
    Text(
        text = if (readBusy(
                busy,
            )
        ) {
            "Saving\u2026"
        } else {
            "Save"
        },
    )
}

private fun readBusy(busy: MutableState<Boolean>): Boolean = busy.value
