/*
 * Adapts onOpenMessage into a no-argument action bound to one message uuid.
 */
package com.qualeno.messenger.ui.chat

internal class InvokeOpenMessage(
    private val onOpenMessage: (String) -> Unit,
    private val msgUuid: String,
) : () -> Unit {
    override fun invoke() {
        onOpenMessage(msgUuid)
    }
}
