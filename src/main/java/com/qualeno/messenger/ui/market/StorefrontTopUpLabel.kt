/*
 * Builds the label of the Stripe top-up button inside a Row. It shows the suggested amount with
 * two decimals only when a top-up is needed and a suggestion exists. Otherwise it shows a fixed 50
 * in the current currency.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class StorefrontTopUpLabel(
    private val cartNeedsStripeTopup: MutableState<Boolean>,
    private val cartSuggestedTopup: MutableState<Double?>,
    private val currency: MutableState<String>
) {
    @Composable
    fun invoke(scope: RowScope) {
        val value: String
        if (cartNeedsStripeTopup.value && cartSuggestedTopup.value != null
        ) {
            // String.format uses the default locale, so 12.5 may read "12.50" or "12,50".
            value = "Pay after Stripe top-up · ${
                String.format(
                    "%.2f",
                    cartSuggestedTopup.value
                )
            } ${currency.value}"
        } else {
            // This branch also covers a needed top-up that has no suggested amount yet.
            value = "Top up with Stripe · 50 ${currency.value}"
        }
        Text(text = value)
    }
}
