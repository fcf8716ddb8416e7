/*
 * Shows the shared cart count as badge text, reading the state at each composition.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MarketScreenBadgeCountText(
    private val cartCount: androidx.compose.runtime.MutableState<Int>
) {
    @Composable
    operator fun RowScope.invoke() {
        // For example, 99 shows as 99, while 100 or 150 shows as 99+.
        Text(if (cartCount.value > 99) "99+" else "${cartCount.value}")
    }
}
