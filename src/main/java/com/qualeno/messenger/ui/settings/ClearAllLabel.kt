package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** "Clear all" label, shows "Clearing…" while [clearingAll] is set. */
@Composable
private fun RowScope.ClearAllLabel(clearingAll: MutableState<Boolean>) {
    // Reading the state here makes the label recompose when the clear starts and ends.
    Text(if (clearingAll.value) "Clearing…" else "Clear all")
}
