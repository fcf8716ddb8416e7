/*
 * Shows white text reading "Saving…" while saving is true, otherwise "Save"; it can only be called
 * inside a RowScope.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun RowScope.FullscreenSaveLabel(saving: Boolean) {
  Text(
    if (saving) "Saving…" else "Save",
    color = Color.White,
  )
}
