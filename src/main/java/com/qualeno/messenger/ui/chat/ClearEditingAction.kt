/*
 * Callable that ends message editing by passing null to setEditingMessage on the held state.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.MessageDto

internal class ClearEditingAction(
    private val editingMessage: MutableState<MessageDto?>,
) : () -> Unit {
    override fun invoke() {
        setEditingMessage(editingMessage, null)
    }
}
