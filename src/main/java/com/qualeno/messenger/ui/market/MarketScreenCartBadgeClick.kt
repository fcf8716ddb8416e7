/*
 * A click handler used by MarketScreenTopBarActions. It passes the scope, the repository and all
 * five cart state holders to refreshCartBadge, then calls onOpenCart.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

internal class MarketScreenCartBadgeClick(
    private val onOpenCart: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val commerce: CommerceRepository,
    private val cartCount: androidx.compose.runtime.MutableState<Int>,
    private val cartLines: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.CartLineDto>>,
    private val cartSubtotal: androidx.compose.runtime.MutableState<Double>,
    private val cartCurrency: androidx.compose.runtime.MutableState<String>,
    private val cartHint: androidx.compose.runtime.MutableState<String?>
) : () -> Unit {
    // Refresh the cart state before opening the cart.
    override fun invoke() =
        run {
            refreshCartBadge(coroutineScope, commerce, cartCount, cartLines, cartSubtotal, cartCurrency, cartHint)
            // invoke does not suspend, so this runs as soon as refreshCartBadge returns, without
            // waiting on any coroutine work it may launch.
            onOpenCart()
        }
}
