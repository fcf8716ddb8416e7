/*
 * Binds the captured MessageDto to the onOpenViewOnce callback, so each call repeats the same open
 * request.
 */
package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

internal class ChatMessageRowRetryViewOnce(
    private val onOpenViewOnce: (MessageDto) -> Unit,
    private val m: MessageDto,
) : () -> Unit {
    override fun invoke() {
        onOpenViewOnce.invoke(m)
    }
}
