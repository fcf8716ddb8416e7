/*
 * No-argument callback that hands the shared overlay state and HomeOverlay.MarketCart to
 * setOverlay.
 */
package com.qualeno.messenger.ui.home

import androidx.compose.runtime.MutableState

internal class OpenMarketCart(
    private val overlay: MutableState<HomeOverlay>,
) : () -> Unit {
    override fun invoke(): Unit = setOverlay(overlay, HomeOverlay.MarketCart)
}
