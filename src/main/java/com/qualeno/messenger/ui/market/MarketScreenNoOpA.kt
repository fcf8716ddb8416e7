/*
 * A shared no-argument callback that does nothing and returns Unit.
 */
package com.qualeno.messenger.ui.market

internal object MarketScreenNoOpA : () -> Unit {
    override fun invoke() = Unit
}
