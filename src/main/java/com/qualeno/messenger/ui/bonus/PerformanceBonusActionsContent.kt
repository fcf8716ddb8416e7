/*
 * Shows the performance bonus action buttons as one SecondaryCtaPair, chosen by whether the
 * agreement is already signed. Callers supply every flag and callback, so the composable holds no
 * state of its own.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.ui.common.SecondaryCtaPair

@Composable
private fun PerformanceBonusActionsContent(
    canAct: Boolean,
    busy: Boolean,
    hasSignature: Boolean,
    legalName: String,
    onOpenWalletTopUp: (() -> Unit)?,
    onUseStripe: () -> Unit,
    onSignAgreement: () -> Unit,
    onBuyUnit: () -> Unit,
    onWithdraw: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // Unsigned: e-signing needs a legal name of at least two characters after trimming, so " A
        // " trims to "A" and stays disabled; busy disables both buttons and relabels the primary.
        if (!hasSignature) {
            SecondaryCtaPair(
                primaryLabel = if (busy) "Signing…" else "E-sign agreement",
                onPrimary = onSignAgreement,
                secondaryLabel = if (onOpenWalletTopUp != null) "Wallet history" else "Use Stripe",
                // Without a wallet screen the secondary action falls back to Stripe.
                onSecondary = onOpenWalletTopUp ?: onUseStripe,
                primaryEnabled = !busy && legalName.trim().length >= 2,
                secondaryEnabled = !busy,
            )
        } else {
            // Signed: buying needs canAct and not busy, while the secondary button gets
            // SecondaryCtaPair's default enablement since none is passed.
            SecondaryCtaPair(
                primaryLabel = "Buy unit",
                onPrimary = onBuyUnit,
                secondaryLabel = "Withdraw / Allocations",
                onSecondary = onWithdraw,
                primaryEnabled = canAct && !busy,
            )
        }
    }
}
