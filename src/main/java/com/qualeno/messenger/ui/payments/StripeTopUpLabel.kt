/*
 * Renders the Stripe top-up button label, which switches text while an action is busy.
 */
package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class StripeTopUpLabel(
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading actionBusy.value here makes the label recompose when the flag changes.
        Text(if (actionBusy.value) "Starting Stripe…" else "Top up with Stripe · 50")
    }
}
