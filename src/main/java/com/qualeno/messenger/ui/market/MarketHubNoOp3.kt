/*
 * Parameterless callback that performs no work when invoked and returns Unit.
 */
package com.qualeno.messenger.ui.market

private object MarketHubNoOp3 : () -> Unit {
    override fun invoke() {
    }
}
