package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowReplyToNoOp : () -> Unit {
    /**
     * Does nothing; a stateless object, so every use shares one instance.
     */
    override fun invoke() {}
}
