/*
 * Gives the sync button a label that reads the shared busy flag, showing the saving text while a
 * sync runs.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun UpdateGroupsButtonLabel(busy: MutableState<Boolean>) {
    Text(if (busy.value) {
        "Saving…"
    } else {
        "Update groups"
    })
}
