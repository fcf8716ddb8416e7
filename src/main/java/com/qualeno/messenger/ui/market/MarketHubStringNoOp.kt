/*
 * Callback taking one String that ignores its argument and has no effect.
 */
package com.qualeno.messenger.ui.market

private object MarketHubStringNoOp : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
