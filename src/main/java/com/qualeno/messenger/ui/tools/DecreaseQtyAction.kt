/*
 * Lowers the purchase quantity by one on invoke, never below 1; at 1 or less it does nothing.
 */
package com.qualeno.messenger.ui.tools

import androidx.compose.runtime.MutableState

internal class DecreaseQtyAction(private val buyQtyState: MutableState<Int>) {
    operator fun invoke() {
        if (buyQty(buyQtyState) > 1) setBuyQty(buyQtyState, buyQty(buyQtyState) - 1)
    }
}
