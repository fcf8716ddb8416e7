package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowDismissViewOnceErrorNoOp : () -> Unit {
    /**
     * Empty body, so invoking this never changes any state.
     */
    override fun invoke() {}
}
