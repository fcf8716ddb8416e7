/*
 * A no-op action that can be called as a zero-argument function.
 */
package com.qualeno.messenger.ui.call

private object WaCallBottomPanelAction2 : () -> Unit {
    override fun invoke() {}
}
