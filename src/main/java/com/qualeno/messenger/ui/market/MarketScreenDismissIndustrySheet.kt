/*
 * Callback that sets the shared sheet flag to false; repeated calls leave it false.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class MarketScreenDismissIndustrySheet(
    private val showIndustrySheetState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showIndustrySheetState.value = false
    }
}
