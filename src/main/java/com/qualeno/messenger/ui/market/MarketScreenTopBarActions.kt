/*
 * Lays out the top bar actions: a cart badge button showing the current count, then an info button
 * that calls onOpenPolicy directly. The cart button's click refreshes the cart states through
 * MarketScreenCartBadgeClick before it opens the cart.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.qualeno.messenger.data.CommerceRepository
import kotlinx.coroutines.CoroutineScope

internal class MarketScreenTopBarActions(
    private val onOpenPolicy: () -> Unit,
    private val cartCount: androidx.compose.runtime.MutableState<Int>,
    private val onOpenCart: () -> Unit,
    private val coroutineScope: CoroutineScope,
    private val commerce: CommerceRepository,
    private val cartLines: androidx.compose.runtime.MutableState<List<com.qualeno.messenger.data.api.CartLineDto>>,
    private val cartSubtotal: androidx.compose.runtime.MutableState<Double>,
    private val cartCurrency: androidx.compose.runtime.MutableState<String>,
    private val cartHint: androidx.compose.runtime.MutableState<String?>
) {
    @Composable
    operator fun RowScope.invoke() {
        MhbCartBadgeButton(
            cartCount = cartCount.value,
            onClick = MarketScreenCartBadgeClick(onOpenCart, coroutineScope, commerce, cartCount, cartLines, cartSubtotal, cartCurrency, cartHint),
        )
        IconButton(onClick = onOpenPolicy) {
            Icon(Icons.Outlined.Info, contentDescription = "Policy")
        }
    }
}
