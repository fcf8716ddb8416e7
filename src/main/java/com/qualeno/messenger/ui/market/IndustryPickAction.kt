/*
 * Handles a tap on an industry. It stores that industry as pending and then swaps the industry
 * sheet for the seller-mode sheet, working only through the shared MutableState holders.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.api.CategoryTreeDto

private class IndustryPickAction(
    private val industry: CategoryTreeDto,
    private val pendingIndustry: MutableState<CategoryTreeDto?>,
    private val showIndustrySheet: MutableState<Boolean>,
    private val showSellerModeSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The industry is stored first because IndustrySelectAction reads pendingIndustry once a
        // mode is chosen on the sheet that opens next.
        setPendingIndustry(pendingIndustry, industry)
        setShowIndustrySheet(showIndustrySheet, false)
        // Both sheet flags change in the same call, so the two sheets are never shown together by
        // this action.
        setShowSellerModeSheet(showSellerModeSheet, true)
    }
}

private fun setPendingIndustry(pendingIndustry: MutableState<CategoryTreeDto?>, value: CategoryTreeDto?) { pendingIndustry.value = value }

private fun setShowIndustrySheet(showIndustrySheet: MutableState<Boolean>, value: Boolean) { showIndustrySheet.value = value }

private fun setShowSellerModeSheet(showSellerModeSheet: MutableState<Boolean>, value: Boolean) { showSellerModeSheet.value = value }
