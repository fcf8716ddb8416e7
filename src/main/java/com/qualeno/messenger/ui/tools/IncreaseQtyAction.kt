/*
 * Raises the purchase quantity by one on invoke, up to 10; at 10 or more it does nothing.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class IncreaseQtyAction(private val buyQtyState: MutableState<Int>) {
    operator fun invoke() {
        if (buyQty(buyQtyState) < 10) setBuyQty(
            buyQtyState, buyQty(
                buyQtyState
            ) + 1
        )
    }
}
