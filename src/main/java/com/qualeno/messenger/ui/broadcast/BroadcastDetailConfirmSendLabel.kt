package com.qualeno.messenger.ui.broadcast

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BroadcastDetailConfirmSendLabel(
    private val busyDelegate: MutableState<Boolean>,
) {
    /**
     * Label of the confirm button; shows progress text while a send is running.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // The label is chosen from the busy flag on each composition; the row scope is not used.
        Text(if (busyDelegate.value) "Sending…" else "Confirm send")
    }
}
