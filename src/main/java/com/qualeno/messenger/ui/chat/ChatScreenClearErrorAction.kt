/*
 * Holds the action that clears the chat screen's error text by setting it to null.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenClearErrorAction(
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        error.value = null
    }
}
