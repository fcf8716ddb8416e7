/*
 * Shows the blocked-contacts screen title, adding a count once rows are present.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun BlockedContactsTitle(rows: MutableState<List<BlockedRow>>) {
    // Reading rows.value redraws the title when the list changes, so three rows show "Blocked
    // (3)".
    Text(
        if (rows.value.isEmpty()) {
            "Blocked contacts"
        } else {
            "Blocked (${rows.value.size})"
        },
    )
}
