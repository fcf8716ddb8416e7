/*
 * Zero-argument callback that only ever sets the location-sheet flag to true. Nothing here clears
 * it.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

internal class ShowLocationSheetAction(
    private val showLocationSheetState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowLocationSheet(showLocationSheetState, true)
    }
}

private fun setShowLocationSheet(state: MutableState<Boolean>, value: Boolean) { state.value = value }
