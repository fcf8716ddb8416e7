/*
 * Callable that passes "manage" to setShopStartMode, then HomeOverlay.Shop to setOverlay, each
 * with its held state.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

private class HomeShellShopManage(
    private val shopStartMode: MutableState<String>,
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke() {
        setShopStartMode(shopStartMode, "manage")
        setOverlay(overlay, HomeOverlay.Shop)
    }
}
