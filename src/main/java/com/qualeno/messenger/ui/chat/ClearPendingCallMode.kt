/*
 * Sets the pending call mode state to null when called as a no-argument function.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ClearPendingCallMode(private val pendingCallMode: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        pendingCallMode.value = null
    }
}
