package com.qualeno.messenger.ui.chat

/** No-op default callback for [ChatMessageRow]. */
internal object ChatMessageRowOpenMenuNoOp : () -> Unit {
    /**
     * Takes no arguments and has no effect, however often it runs.
     */
    override fun invoke() {}
}
