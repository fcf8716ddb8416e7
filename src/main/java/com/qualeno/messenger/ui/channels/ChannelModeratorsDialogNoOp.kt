/*
 * Supplies a shared zero-argument callback whose invocation does nothing.
 */
package com.qualeno.messenger.ui.channels

/**
 * No-op default callback.
 */
internal object ChannelModeratorsDialogNoOp : () -> Unit {
    override fun invoke() {
    }
}
