package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

private class OpenComposeHubIfIdle(
    private val busy: MutableState<Boolean>,
    private val composeHubOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A tap while busy is dropped, not queued, and the hub stays closed.
        if (readBusy(busy)) {
            return
        }
        writeComposeHubOpen(composeHubOpen, true)
    }
}
