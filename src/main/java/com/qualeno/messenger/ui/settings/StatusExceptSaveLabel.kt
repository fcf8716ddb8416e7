/*
 * Text for the status exception save button: "Save" when idle and a fixed placeholder while busy,
 * with no message variant, unlike the last-seen label.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.StatusExceptSaveLabel(
    busy: MutableState<Boolean>,
) {
  Text(if (statusExceptBusy(busy)) "\u2026" else "Save")
}

private fun statusExceptBusy(s: MutableState<Boolean>): Boolean = s.value
