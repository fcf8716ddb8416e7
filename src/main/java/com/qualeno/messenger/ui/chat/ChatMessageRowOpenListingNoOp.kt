package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowOpenListingNoOp : (String) -> Unit {
    /**
     * The URL is ignored; calling this has no effect at all.
     */
    override fun invoke(url: String) {}
}
