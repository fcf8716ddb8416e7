/*
 * Flips the shared pay-chrome flag, so each call shows the area if it is hidden or hides it if it
 * is shown.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class PayChromeToggle(
    private val showPayChrome: MutableState<Boolean>,
) {
    operator fun invoke() {
        showPayChrome.value = !isPayChromeShown(showPayChrome)
    }
}

private fun isPayChromeShown(showPayChrome: MutableState<Boolean>): Boolean = showPayChrome.value
