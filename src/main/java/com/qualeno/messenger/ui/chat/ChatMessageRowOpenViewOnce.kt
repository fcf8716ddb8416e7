/*
 * Turns a per-message callback into a no-argument one by binding the captured MessageDto to it.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

internal class ChatMessageRowOpenViewOnce(
    private val onOpenViewOnce: (MessageDto) -> Unit,
    private val m: MessageDto,
) : () -> Unit {
    override fun invoke() {
        onOpenViewOnce.invoke(m)
    }
}
