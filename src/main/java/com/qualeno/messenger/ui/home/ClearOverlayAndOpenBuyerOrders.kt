/*
 * Callback that resets the shared overlay to HomeOverlay.None and then runs the supplied
 * buyer-orders action.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ClearOverlayAndOpenBuyerOrders(
    private val onOpenBuyerOrders: () -> Unit,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        // Because the reset happens first, any overlay value the action sets afterwards is not
        // overwritten here.
        setOverlay(overlay, HomeOverlay.None)
        onOpenBuyerOrders()
    }
}
