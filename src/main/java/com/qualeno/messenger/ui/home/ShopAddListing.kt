/*
 * Callback that opens the Shop overlay with the start mode "add_listing".
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ShopAddListing(
    private val shopStartMode: MutableState<String?>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        // The mode is written before the overlay, so it is already set when HomeOverlay.Shop is
        // applied.
        setShopStartMode(shopStartMode, "add_listing")
        setOverlay(overlay, HomeOverlay.Shop)
    }
}
