package com.qualeno.messenger.ui.stickers

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class RemoveButtonLabel(
    private val manageBusy: MutableState<Boolean>,
) {
    @Composable
    private fun RowScope.Content() {
        // Reads manageBusy, so the label recomposes to "Removing…" while an uninstall is running.
        Text(if (manageBusy.value) "Removing…" else "Remove")
    }
}
