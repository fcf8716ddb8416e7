/*
 * Parameterless callback with an empty body, so calling it changes nothing.
 */
package com.qualeno.messenger.ui.market

private object MarketHubNoOp4 : () -> Unit {
    override fun invoke() {
    }
}
