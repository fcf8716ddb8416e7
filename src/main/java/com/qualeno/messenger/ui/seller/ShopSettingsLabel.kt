/*
 * Labels the shop-settings toggle from the shared showShopExtras flag. The flag is read during
 * composition, so the text recomposes whenever it changes.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class ShopSettingsLabel(
    private val showShopExtras: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // A true flag means the extras are open, so the label offers to hide them.
        Text(
            if (showShopExtras.value) {
                "Hide shop settings"
            } else {
                "Shop settings"
            },
        )
    }
}
