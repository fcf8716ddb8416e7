/*
 * Click handler that sets the shared showIndustrySheet state to true; this handler never writes
 * false.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

 class ShowIndustrySheetClick(

    private val showIndustrySheet: MutableState<Boolean>,

) : () -> Unit {

    override fun invoke() {

        writeShowIndustrySheet(showIndustrySheet, true)

    }

}

private fun writeShowIndustrySheet(showIndustrySheet: MutableState<Boolean>, value: Boolean) { showIndustrySheet.value = value }
