/*
 * Callback that, on every call, stores the mode string it was built with into the shared hub mode
 * state.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class MarketHubModeSetter(
    private val mode: String,
    private val hubModeState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        hubModeState.value = mode
    }
}
