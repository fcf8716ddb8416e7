/*
 * Callback taking a Long and a String that ignores both and does nothing.
 */
package com.qualeno.messenger.ui.market

private object MarketHubLongStringNoOp : (Long, String) -> Unit {
    override fun invoke(p1: Long, p2: String) {
    }
}
