/*
 * No-argument callback that sets composeHubOpen to true but does nothing while busy is true,
 * checking busy again on each invocation.
 */
package com.qualeno.messenger.ui.status

import androidx.compose.runtime.MutableState

internal class OpenComposeHubIfIdle(
    private val busy: MutableState<Boolean>,
    private val composeHubOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (readBusy(busy)) {
            return
        }
        writeComposeHubOpen(composeHubOpen, true)
    }
}

private fun readBusy(busy: MutableState<Boolean>): Boolean = busy.value

private fun writeComposeHubOpen(composeHubOpen: MutableState<Boolean>, value: Boolean) { composeHubOpen.value = value }
