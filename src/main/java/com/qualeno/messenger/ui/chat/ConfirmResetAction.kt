/*
 * Callback that, when invoked, sets the shared confirmReset state to false.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

private class ConfirmResetAction(private val confirmReset: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { confirmReset.value = false }
}
