/*
 * Closes the seller-mode sheet by writing false into the shared MutableState the screen reads.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class DismissSellerModeSheet(
    private val showSellerModeSheet: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Always writes false rather than toggling, so repeated calls leave the sheet hidden.
     */
    override fun invoke() {
        setShowSellerModeSheet(showSellerModeSheet, false)
    }
}

private fun setShowSellerModeSheet(showSellerModeSheet: MutableState<Boolean>, value: Boolean) { showSellerModeSheet.value = value }
