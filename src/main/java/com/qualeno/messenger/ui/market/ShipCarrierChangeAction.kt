/*
 * Copies each edited carrier text into shared state untrimmed; trimming happens only when the
 * order is shipped.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class ShipCarrierChangeAction(
    private val shipCarrier: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        shipCarrier.value = value
    }
}
