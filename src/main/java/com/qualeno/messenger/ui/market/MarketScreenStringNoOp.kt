/*
 * Callback taking one String that ignores it and performs no action.
 */
package com.qualeno.messenger.ui.market

private object MarketScreenStringNoOp : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
