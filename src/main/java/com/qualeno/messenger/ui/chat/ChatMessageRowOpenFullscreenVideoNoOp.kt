package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowOpenFullscreenVideoNoOp : (String, String?) -> Unit {
    /**
     * Both arguments are ignored, including a null second one.
     */
    override fun invoke(u: String, k: String?) {}
}
