/*
 * No-argument callback that puts a fixed hint about the allocations and withdraw sections into
 * shared info text.
 */
package com.qualeno.messenger.ui.bonus

import androidx.compose.runtime.MutableState

class PerformanceBonusScrollToAllocationsHint(
    private val info: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        info.value = "Scroll to Allocations or Withdraw bonus below."
    }
}
