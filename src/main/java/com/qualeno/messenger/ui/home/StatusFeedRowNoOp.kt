/*
 * A shared zero-argument callback whose invoke does nothing.
 */
package com.qualeno.messenger.ui.home

private object StatusFeedRowNoOp : () -> Unit {
    override fun invoke() {}
}
