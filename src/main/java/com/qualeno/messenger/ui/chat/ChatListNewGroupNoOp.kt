/*
 * Singleton zero-argument callback whose invocation does nothing and returns Unit.
 */
package com.qualeno.messenger.ui.chat

internal object ChatListNewGroupNoOp : () -> Unit {
    override fun invoke() {}
}
