/*
 * Fills a Material3 Badge with the cart count text. Badge gives its content a RowScope, which the
 * row-scoped invoke of MarketScreenBadgeCountText needs.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable

internal class MarketScreenBadgeBox(
    private val cartCount: androidx.compose.runtime.MutableState<Int>
) {
    @Composable
    operator fun BoxScope.invoke() {
        Badge { MarketScreenBadgeCountText(cartCount).run { invoke() } }
    }
}
