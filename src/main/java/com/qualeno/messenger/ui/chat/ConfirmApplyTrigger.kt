/*
 * Callback that sets the shared confirm-apply flag to true; it never sets it back to false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ConfirmApplyTrigger(private val confirmApply: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        confirmApply.value = true
    }
}
