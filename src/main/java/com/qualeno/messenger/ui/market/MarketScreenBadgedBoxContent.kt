/*
 * Draws a ShoppingCart icon inside a BadgedBox whose BoxScope badge slot hosts
 * MarketScreenBadgeBox. The badge and the icon share one cart count state, and the badge is drawn
 * for every count, including zero.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class MarketScreenBadgedBoxContent(
    private val cartCount: androidx.compose.runtime.MutableState<Int>
) {
    @Composable
    operator fun invoke() =
        BadgedBox(
            badge = {
                MarketScreenBadgeBox(cartCount).run { invoke() }
            },
        ) {
            Icon(Icons.Outlined.ShoppingCart, contentDescription = "Cart")
        }
}
