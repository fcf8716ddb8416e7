/*
 * Zero-argument callback that does nothing and returns Unit on each call.
 */
package com.qualeno.messenger.ui.broadcast

private object BroadcastListsNoOp : () -> Unit {
    override fun invoke() = Unit
}
