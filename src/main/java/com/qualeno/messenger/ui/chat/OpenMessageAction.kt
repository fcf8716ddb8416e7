/*
 * Binds one message id to the callback, so invoking passes that id.
 */
package com.qualeno.messenger.ui.chat

internal class OpenMessageAction(
    private val onOpenMessage: (String) -> Unit,
    private val messageId: String,
) : () -> Unit {
    override fun invoke() {
        onOpenMessage(messageId)
    }
}
