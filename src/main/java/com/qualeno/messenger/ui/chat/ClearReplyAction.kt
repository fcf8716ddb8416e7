/*
 * Callable that cancels the reply target by passing null to setReplyTo.
 */
package com.qualeno.messenger.ui.chat

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.api.MessageDto

internal class ClearReplyAction(
    private val replyTo: MutableState<MessageDto?>,
) : () -> Unit {
    override fun invoke() {
        setReplyTo(replyTo, null)
    }
}
