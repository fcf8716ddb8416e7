package com.qualeno.messenger.ui.chat

import com.qualeno.messenger.data.api.MessageDto

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowViewOnceOpenNoOp : (MessageDto) -> Unit {
    /**
     * The message is neither read nor kept; the call has no effect.
     */
    override fun invoke(message: MessageDto) {}
}
