/*
 * A shared no-op action that does nothing when invoked.
 */
package com.qualeno.messenger.ui.social

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
