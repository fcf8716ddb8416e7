/*
 * Renders the checkout button's text from the same two shared flags the click handler branches on,
 * with busy taking precedence over the top-up need.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Button text that follows the two flags StorefrontCheckoutAddressClick branches on.
 */
class StorefrontCheckoutBusyLabel(
    private val cartBusyState: MutableState<Boolean>,
    private val cartNeedsStripeTopupState: MutableState<Boolean>,
) {
    @Composable
    fun RowScope.Content() {
        // If both flags are true, the ellipsis is shown. Reading each value during composition
        // makes the text recompose whenever either holder changes.
        Text(
            if (cartBusyState.value) {
                "…"
            } else if (cartNeedsStripeTopupState.value) {
                "Stripe top-up first"
            } else {
                "Checkout"
            },
        )
    }
}
