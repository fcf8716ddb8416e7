/*
 * A click handler whose invoke does nothing at all when called.
 */
package com.qualeno.messenger.ui.broadcast

internal object BroadcastPlansNoOpAction : () -> Unit {
    override fun invoke() {
        // noop
    }
}
