/*
 * Callback taking a Long and two Strings that discards all three arguments without effect.
 */
package com.qualeno.messenger.ui.market

private object MarketHubLongStringStringNoOp : (Long, String, String) -> Unit {
    override fun invoke(p1: Long, p2: String, p3: String) {
    }
}
