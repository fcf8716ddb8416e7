/*
 * No-argument callback that sets the shared info text to a fixed hint about buying a unit.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

class PerformanceBonusScrollToBuyHint(
    private val info: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        info.value = "Scroll to Buy unit — wallet or Stripe."
    }
}
