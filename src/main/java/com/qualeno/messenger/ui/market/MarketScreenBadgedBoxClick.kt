/*
 * A click handler that passes the scope, the repository and all five cart state holders to
 * refreshCartBadge, then calls onOpenCart. MarketScreenCartBadgeClick has the same body.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

internal class MarketScreenBadgedBoxClick(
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
            // invoke does not suspend, so the cart opens without waiting on any coroutine work
            // that refreshCartBadge may start in coroutineScope.
            onOpenCart()
        }
}
