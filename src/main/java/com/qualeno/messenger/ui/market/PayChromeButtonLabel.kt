/*
 * Draws the cart button's label from the shared pay-chrome flag and cart count, so the text
 * recomposes when either state changes.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class PayChromeButtonLabel(
    private val showPayChrome: MutableState<Boolean>,
    private val cartCount: MutableState<Int>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Example: with the flag false and a count of 3 the label reads "Cart & pay (3)". Once the
        // flag is true the count is no longer shown.
        Text(
            if (isPayChromeShown(showPayChrome)) {
                "Hide cart & pay"
            } else {
                "Cart & pay (" + cartCountValue(cartCount) + ")"
            }
        )
    }
}

private fun isPayChromeShown(showPayChrome: MutableState<Boolean>): Boolean = showPayChrome.value

private fun cartCountValue(cartCount: MutableState<Int>): Int = cartCount.value
