/*
 * Adapter that forwards each change of the sending flag to setSending on the held state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class SendingChangeHandler(
    private val sending: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        setSending(sending, value)
    }
}
