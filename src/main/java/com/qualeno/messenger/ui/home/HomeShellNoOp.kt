/*
 * A single shared callback that does nothing, for any place needing a () -> Unit.
 */
package com.qualeno.messenger.ui.home

internal object HomeShellNoOp : () -> Unit {
    override fun invoke() {}
}
