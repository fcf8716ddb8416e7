/*
 * A second do-nothing callback that behaves exactly like MarketScreenNoOpA.
 */
package com.qualeno.messenger.ui.market

internal object MarketScreenNoOpB : () -> Unit {
    override fun invoke() = Unit
}
