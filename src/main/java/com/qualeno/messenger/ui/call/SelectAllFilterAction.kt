/*
 * Serves as a click callback that writes CallsFilter.All into the shared MutableState. Composables
 * reading that same holder, such as AllFilterChipLabel, then recompose.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

/** Resets the calls filter to [CallsFilter.All]. */
internal class SelectAllFilterAction(
    private val filterDelegate: MutableState<CallsFilter>,
) : () -> Unit {
    override fun invoke() {
        setCallsTabScreenFilter(filterDelegate, CallsFilter.All)
    }
}

private fun setCallsTabScreenFilter(filterDelegate: MutableState<CallsFilter>, value: CallsFilter) { filterDelegate.value = value }
