/*
 * Parameterless callback whose invocation has no effect and simply returns Unit.
 */
package com.qualeno.messenger.ui.market

private object MarketHubNoOp2 : () -> Unit {
    override fun invoke() {
    }
}
