/*
 * Wraps the screen's onBack handler as a plain no-argument callable.
 */
package com.qualeno.messenger.ui.chat

private class ChatBackAction(
    private val actions: ChatScreenActions
) : () -> Unit {
    override fun invoke() {
        actions.onBack()
    }
}
