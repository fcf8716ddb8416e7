/*
 * Callback that opens the Shop overlay with the start mode "register".
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class ShopRegister(
    private val shopStartMode: MutableState<String?>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        // The mode is written before the overlay, so it is already set when HomeOverlay.Shop is
        // applied.
        setShopStartMode(shopStartMode, "register")
        setOverlay(overlay, HomeOverlay.Shop)
    }
}
