package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** "Cancel" label paired to [DismissClearAllAction]; shows "Please wait…" while
 * [clearingAll] is set. */
@Composable
private fun RowScope.CancelLabel(clearingAll: MutableState<Boolean>) {
    // Dismissing does not stop a running clear; this text only asks the user to wait.
    Text(if (clearingAll.value) "Please wait…" else "Cancel")
}
