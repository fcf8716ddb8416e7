/*
 * Renders the "All" call-filter chip text as a composable lambda object. The current filter and
 * the full history are read from shared MutableState holders during composition, so a change to
 * either recomposes the label. The query flag and the filtered list are fixed when the object is
 * built.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallHistoryFilters
import com.qualeno.messenger.data.api.CallDto

/**
 * Chip label for the "All" filter, built by [CallHistoryFilters.chipAllLabel].
 */
internal class AllFilterChipLabel(
    private val queryActive: Boolean,
    private val filtered: List<CallDto>,
    private val filterDelegate: MutableState<CallsFilter>,
    private val historyDelegate: MutableState<List<CallDto>>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The first argument is true only while the selected filter is All; the second is the
        // unfiltered history count.
        Text(
            CallHistoryFilters.chipAllLabel(
                getCallsTabScreenFilter(filterDelegate) == CallsFilter.All,
                getCallsTabScreenHistory(historyDelegate).size,
                queryActive,
                filtered.size,
            ),
        )
    }
}

private fun getCallsTabScreenFilter(filterDelegate: MutableState<CallsFilter>): CallsFilter = filterDelegate.value

private fun getCallsTabScreenHistory(historyDelegate: MutableState<List<CallDto>>): List<CallDto> = historyDelegate.value
