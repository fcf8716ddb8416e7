package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

/** Opens the wallet top-up when available, otherwise falls back to Stripe payment. */
class PerformanceBonusSwitchToStripe(
    private val onOpenWalletTopUp: (() -> Unit)?,
    private val payMethod: MutableState<String>,
    private val info: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val open = onOpenWalletTopUp
        // The wallet top-up callback takes precedence; Stripe is chosen only when no callback was
        // given.
        if (open != null) {
            open()
        } else {
            payMethod.value = "stripe"
            info.value = "Switched to Stripe — scroll to Buy unit."
        }
    }
}
