/*
 * A callback that sets the showUpgradePlans flag to true on each invocation, whatever its current
 * value.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class ShowUpgradePlansSet(
    private val showUpgradePlans: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowUpgradePlans(showUpgradePlans, true)
    }
}

private fun <T> setShowUpgradePlans(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
