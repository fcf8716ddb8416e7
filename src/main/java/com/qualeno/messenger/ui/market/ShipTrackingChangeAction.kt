/*
 * Copies each edited tracking text into shared state untrimmed; ShipOrderAction trims it when
 * shipping.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class ShipTrackingChangeAction(
    private val shipTracking: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        shipTracking.value = value
    }
}
