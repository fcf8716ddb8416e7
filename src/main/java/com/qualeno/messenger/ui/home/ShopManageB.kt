/*
 * Callback that sets the shop start mode to "manage" and then switches the overlay to
 * HomeOverlay.Shop.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ShopManageB(
    private val shopStartMode: MutableState<String?>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        // This order means the mode is in place before the Shop overlay value is written.
        setShopStartMode(shopStartMode, "manage")
        setOverlay(overlay, HomeOverlay.Shop)
    }
}
