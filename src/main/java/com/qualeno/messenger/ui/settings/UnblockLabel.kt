package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the unblock button; shows the busy hint while an unblock is running.
@Composable
internal fun RowScope.UnblockLabel(
    unblocking: MutableState<Boolean>,
    unblockBusyHint: MutableState<String?>,
) {
    Text(
        if (unblocking.value) {
            // A null hint falls back to the generic text, so a running unblock never shows an
            // empty label.
            unblockBusyHint.value ?: "Unblocking…"
        } else {
            "Unblock"
        },
    )
}
