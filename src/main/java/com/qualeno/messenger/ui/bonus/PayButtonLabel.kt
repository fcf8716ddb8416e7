/*
 * Shows one semibold text whose wording follows the busy flag, the selected method and whether the
 * wallet covers the payment.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

// Label of the pay button, depending on the busy state and the chosen payment method.
@Suppress("LocalVariableName")
@Composable
internal fun RowScope.PayButtonLabel(
    walletCovers: Boolean,
    busy: MutableState<Boolean>,
    payMethod: MutableState<String>,
) {
    // Order matters: busy overrides all, and the insufficient check must come before plain wallet,
    // or an uncovered wallet would read "Pay with wallet"; any other method gets the Stripe text.
    Text(
        if (busy.value) {
            "Working\u2026"
        } else if (payMethod.value == "wallet" && !walletCovers) {
            "Insufficient wallet"
        } else if (payMethod.value == "wallet") {
            "Pay with wallet"
        } else {
            "Pay with Stripe (in-app)"
        },
        fontWeight = FontWeight.SemiBold,
    )
}
