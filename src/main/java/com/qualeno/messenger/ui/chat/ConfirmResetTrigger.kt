/*
 * Callback that sets the shared confirm-reset flag to true; it never sets it back to false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ConfirmResetTrigger(
    private val confirmReset: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmReset.value = true
    }
}
