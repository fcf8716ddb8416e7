/*
 * Callback that opens the Shop overlay with the start mode "manage".
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ShopManage(
    private val shopStartMode: MutableState<String?>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        // The mode is written before the overlay, so it is already set when HomeOverlay.Shop is
        // applied.
        setShopStartMode(shopStartMode, "manage")
        setOverlay(overlay, HomeOverlay.Shop)
    }
}
