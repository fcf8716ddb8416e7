/*
 * Parameterless callback that does nothing when called and returns Unit.
 */
package com.qualeno.messenger.ui.market

private object MarketHubNoOp5 : () -> Unit {
    override fun invoke() {
    }
}
