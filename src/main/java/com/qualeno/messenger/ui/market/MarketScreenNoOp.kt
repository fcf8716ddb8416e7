/*
 * A callback that does nothing, for slots that require a non-null () -> Unit.
 */
package com.qualeno.messenger.ui.market

private object MarketScreenNoOp : () -> Unit {
    override fun invoke() {
        // Intentionally empty
    }
}
