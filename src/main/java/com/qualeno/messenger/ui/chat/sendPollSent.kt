/*
 * Clears the poll form after a successful send, then notifies the caller.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal fun sendPollSent(
    onSent: () -> Unit,
    pollQuestion: MutableState<String>,
    pollOptA: MutableState<String>,
    pollOptB: MutableState<String>,
) {
    // The fields are cleared before onSent, so the callback already sees an empty form.
    pollQuestion.value = ""
    pollOptA.value = ""
    pollOptB.value = ""
    onSent()
}
