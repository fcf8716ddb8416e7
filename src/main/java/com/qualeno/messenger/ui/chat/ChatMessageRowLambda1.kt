package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowLambda1 : (String) -> Unit {
    /**
     * Discards the URL and returns at once; stateless, so one instance serves all.
     */
    override fun invoke(url: String) {}
}
