/*
 * Runs the shop callback when one is supplied, otherwise the market callback, and sets a hint in
 * info when both are null.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

internal class OpenShopOrMarketAction(
    private val onOpenMyShop: (() -> Unit)?,
    private val onOpenMarket: (() -> Unit)?,
    private val info: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        when {
            // The private val smart-casts to non-null here, so it can be invoked without a safe
            // call.
            onOpenMyShop != null -> onOpenMyShop.invoke()
            onOpenMarket != null -> onOpenMarket.invoke()
            else -> info.value = "Open Market or My Shop from Apps."
        }
    }
}
