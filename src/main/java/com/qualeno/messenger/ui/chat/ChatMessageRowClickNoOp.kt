/*
 * A shared, stateless click callback whose invocation does nothing at all.
 */
package com.qualeno.messenger.ui.chat

internal object ChatMessageRowClickNoOp : () -> Unit {
    override fun invoke() {}
}
