/*
 * Click handler for the near-me chip. It sets the market scope to near_me. For the "market"
 * audience only, it also switches the view to picks. It then opens the location sheet when the
 * city is blank or isJunkPlace rejects it. It only writes to Compose state owned by the caller, so
 * whatever reads those states recomposes.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

 class NearMeChipClick(

    private val marketAudience: String,

    private val marketScope: MutableState<String>,

    private val marketView: MutableState<String>,

    private val city: MutableState<String>,

    private val showLocationSheet: MutableState<Boolean>,

) : () -> Unit {

    override fun invoke() {

        writeMarketScope(marketScope, "near_me")

        // Any other audience keeps its current view.
        if (marketAudience == "market") writeMarketView(marketView, "picks")

        // Ask for a location when no usable city is known yet.
        if (readCity(city).isBlank() || isJunkPlace(readCity(city))) writeShowLocationSheet(showLocationSheet, true)

    }

}

private fun writeMarketScope(marketScope: MutableState<String>, value: String) { marketScope.value = value }

private fun writeMarketView(marketView: MutableState<String>, value: String) { marketView.value = value }

private fun readCity(city: MutableState<String>): String = city.value

private fun writeShowLocationSheet(showLocationSheet: MutableState<Boolean>, value: Boolean) { showLocationSheet.value = value }
