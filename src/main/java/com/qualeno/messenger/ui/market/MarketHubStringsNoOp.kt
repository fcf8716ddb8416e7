/*
 * Callback taking three Strings that ignores every argument and does nothing.
 */
package com.qualeno.messenger.ui.market

private object MarketHubStringsNoOp : (String, String, String) -> Unit {
    override fun invoke(p1: String, p2: String, p3: String) {
    }
}
