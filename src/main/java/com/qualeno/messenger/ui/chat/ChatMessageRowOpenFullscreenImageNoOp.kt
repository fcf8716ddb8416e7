package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowOpenFullscreenImageNoOp : (String) -> Unit {
    /**
     * Discards the URL and returns at once; stateless, so one instance serves all.
     */
    override fun invoke(url: String) {}
}
